/*
 * Builds a search screen with a 120-character text field, an optional message above it and an
 * example label below. The search command hands the typed text to the shared AppController, and
 * the cancel command tells it to cancel.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener {
	/**
	 * Accepts up to 120 characters of any kind.
	 */
	private TextField tfSearch = new TextField(Messages.get("Search.Label.Search"), "", 120, TextField.ANY);
	private Command cmdSearch = new Command(Messages.get("Common.Button.Search"),Command.OK,1);
	private Command cmdCancel = new Command(Messages.get("Common.Button.Cancel"),Command.CANCEL,1);
	
	public SearchForm(String title, String message) {		
		super(title);
		StringItem lblExample = new StringItem(null, Messages.get("Search.Label.Example"),Item.PLAIN);
		// The message label and a 1x2 spacer are added only for a non-null, non-empty message, so
		// passing null or "" gives just the field and the example.
		if (message != null && message.equals("") == false) {
			StringItem lblMessage = new StringItem(null, message, Item.PLAIN);
			append(lblMessage);
			append(new Spacer(1,2));
		}
		append(tfSearch);
		append(lblExample);
		addCommand(cmdSearch);
		addCommand(cmdCancel);
		setCommandListener(this);
		
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command cmd, Displayable d) {
		// Commands are matched by identity against this form's own fields, and
		// AppController.instance must already be set.
		if (cmd == cmdSearch) {
			String str = tfSearch.getString();
			AppController.instance.search(str);
		} else if (cmd == cmdCancel) {
			AppController.instance.cancel();
		}
	}
	
	
}
