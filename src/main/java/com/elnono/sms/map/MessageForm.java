/*
 * Builds an SMS about a map location and lets the user enter a recipient, edit the text and send
 * it. The form handles commands from its items, while the separate edit TextBox reports OK or
 * Cancel to the form's displayable handler, which copies the edited text back and shows the form
 * again. Whether the link and the coordinates appear in the text depends on flags read from
 * AppController when the form is built.
 */
package com.elnono.sms.map;

import com.elnono.sms.geo.GeoPoint;
import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageForm extends Form implements CommandListener, ItemCommandListener {
    
    
    private StringItem messageText;
    private TextField recipientField;
    private TextBox editBox;
    
    private Command editCommand;
    private Command sendCommand;    
    private Command cancelCommand;
    private Command dismissCommand;
    private Command okCommand;
    

    /**
     * The rounding below writes back into the caller's GeoPoint, so the caller sees the rounded
     * coordinates afterwards; url must not be null because of the equals call.
     */
    public MessageForm(String msgTitle, String title, String url, String city, GeoPoint gp) {
	super(msgTitle);

	// Round coordinates to three decimals
	gp.longitude = Math.floor((gp.longitude + 0.0005) * 1000) / 1000;
	// Adding 0.0005 and then taking the floor rounds to three decimals, e.g. 12.3456 gives 12346.1,
	// which becomes 12346 and then 12.346, and -12.9714 gives -12970.9, which becomes -12971.
	gp.latitude = Math.floor((gp.latitude + 0.0005) * 1000) / 1000;
	
	StringItem msgLabel = new StringItem(Messages.get("Message.Title"),null);

	String msgText = "";
	StringBuffer sb = new StringBuffer(100);
	sb.append(title).append(" ");
	// The URL is added only when the flag is on and the URL is non-empty, e.g. title "Cafe" and
	// url "u" give "Cafe u Location map " followed by the city.
	if (AppController.instance.includeUrl && !url.equals("")) sb.append(url);
	sb.append(" Location map ").append(city).append("\n");
	// Coordinates go on a new line after the city, latitude first, inside parentheses.
	if (AppController.instance.includeCoordinates) sb.append("(").append(gp.latitude).append(",").append(gp.longitude).append(")");
	msgText = sb.toString();
	// The TextBox holds at least 120 characters, and more when the text is longer, since LCDUI
	// rejects initial text longer than its maximum with IllegalArgumentException.
	editBox = new TextBox(Messages.get("Message.Edit.Title"), msgText, Math.max(120, msgText.length()), TextField.ANY);
	
	editCommand = new Command(Messages.get("Menu.Edit.SMS"), Command.ITEM, 1);
	sendCommand = new Command(Messages.get("Menu.Send.SMS"), Command.ITEM, 1);
	
	cancelCommand = new Command(Messages.get("Common.Button.Cancel"), Command.CANCEL, 1);
	// Has the same label as cancelCommand but is a separate object, so the editor's cancel is told
	// apart from the item cancel.
	dismissCommand = new Command(Messages.get("Common.Button.Cancel"), Command.CANCEL, 1);
	okCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);
		
	messageText = new StringItem(Messages.get("Message.Text.Title"),title);
	
	// Phone-number input limited to 20 characters.
	recipientField = new TextField(Messages.get("Message.To.Title"),"",20,TextField.PHONENUMBER);

	editBox.addCommand(okCommand);
	editBox.addCommand(dismissCommand);
	editBox.setCommandListener(this);

	messageText.setText(msgText);
	messageText.addCommand(sendCommand);
	messageText.addCommand(editCommand);
	messageText.addCommand(cancelCommand);
	// Selecting the message text opens the editor by default.
	messageText.setDefaultCommand(editCommand);
	messageText.setItemCommandListener(this);

	recipientField.addCommand(sendCommand);
	recipientField.addCommand(cancelCommand);
	recipientField.setDefaultCommand(null);
	recipientField.setItemCommandListener(this);

	this.append(msgLabel);
	this.append(recipientField);
	this.append(new Spacer(1,5));
	this.append(messageText);

	this.setCommandListener(this);
    }
    
    /**
     * Handles commands fired from the recipient field and the message text.
     */
    public final void commandAction(Command c, Item i) {
	if (c == editCommand) {
	    AppController.instance.show(editBox);
	}
	else if (c == sendCommand) {
	    // An empty recipient shows an alert and leaves the form open without sending.
	    if (recipientField.getString().equals("")) {
		AppController.instance.showAlert(Messages.get("Message.To.Missing"));
		return;
	    }
	    // Sends the current item text, which includes any edits saved from the editor.
	    AppController.instance.sendSms(recipientField.getString(), messageText.getText());
	    AppController.instance.goBack();
	}
	else if (c == cancelCommand) {
	    AppController.instance.goBack();
	}
    }

    /**
     * Receives only the editor's commands, since the form itself has no commands added.
     */
    public final void commandAction(Command c, Displayable d) {
	if (c == okCommand) {
	    // OK keeps the edits; dismiss shows the form again with the old text unchanged.
	    messageText.setText(editBox.getString());
	    AppController.instance.show(this);
	}
	else if (c == dismissCommand) {
	    AppController.instance.show(this);
	}
    }
    
    
}
