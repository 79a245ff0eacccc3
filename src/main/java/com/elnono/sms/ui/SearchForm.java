/*
 * Shows a search form with an optional example text, a query field of up to 120 characters, and a
 * hint label below the field. The Search command hands the field's text to the shared application
 * controller's search, and Cancel calls its cancel. The form registers itself as its own command
 * listener.
 */
package com.elnono.sms.ui;

import com.elnono.sms.app.AppController;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener
{
	private TextField searchField = new TextField(Messages.get("Search.Label.Search"), "", 120, TextField.ANY);
	private Command searchCommand = new Command(Messages.get("Common.Button.Search"), Command.OK, 1);
	private Command cancelCommand = new Command(Messages.get("Common.Button.Cancel"), Command.CANCEL, 1);

	public SearchForm(String title,String example)
	{
		super(title);
		StringItem sampleItem = new StringItem(null, Messages.get("Search.Label.Example"), Item.PLAIN);

		// A null or empty example adds nothing; otherwise it goes above the field, followed by a
		// small spacer.
		if (example!=null && !example.equals(""))
		{
			StringItem exampleItem = new StringItem(null, example, Item.PLAIN);
			append(exampleItem);
			append(new Spacer(1, 2));
		}

		append(searchField);
		append(sampleItem);

		addCommand(searchCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Commands are matched by identity, so any other command added later is ignored.
		if (c == searchCommand)
		{
			// Just Return the Search String Back
			AppController.instance.search(searchField.getString());
		}
		else if (c == cancelCommand)
		{
			AppController.instance.cancel();
		}
	}
}
