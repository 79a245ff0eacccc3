/*
 * Shares a localized text by email or SMS, in two stages on one form. First the user picks a
 * method from an exclusive choice and presses OK. The form then clears itself and rebuilds with a
 * recipient field for that method, the share text and an editor TextBox. The send command reads
 * the same choice index again, 0 for email and 1 for SMS, to pick MailSender or
 * AppController.sendSms. Cancel stays on the form in both stages and returns to the previous
 * screen.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.mail.MailSender;
import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.ChoiceGroup;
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

public final class ShareForm extends Form implements CommandListener, ItemCommandListener  {
    
    private TextField smsRecipient;
    private TextField emailRecipient;
    private StringItem shareText;
    private ChoiceGroup methodChoice;
    private TextBox editBox;

    private Command cancelCommand;
    private Command backCommand;
    private Command confirmCommand;
    private Command editCommand;
    private Command sendCommand;
    private Command okCommand;
    
    private StringItem titleItem;
    

    public ShareForm(String title) {
	super(title);
	
	titleItem = new StringItem(Messages.get("Share.Title"), null);

	methodChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
	methodChoice.append(Messages.get("Share.By.Email"), null);
	methodChoice.append(Messages.get("Share.By.SMS"), null);
	methodChoice.setLayout(Item.LAYOUT_CENTER);

	sendCommand = new Command(Messages.get("Menu.Send.SMS"), Command.OK, 1);
	// okCommand switches stages; confirmCommand, with the same label, is used only on the editor.
	okCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);
	cancelCommand = new Command(Messages.get("Common.Button.Cancel"), Command.CANCEL, 1);	
	backCommand = new Command(Messages.get("Common.Button.Cancel"), Command.CANCEL, 1);	
	confirmCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);	
	editCommand = new Command(Messages.get("Menu.Edit.SMS"), Command.ITEM, 1);

	this.append(titleItem);
	this.append(methodChoice);
	
	this.addCommand(okCommand);
	this.addCommand(cancelCommand);

	this.setCommandListener(this);
    }

    /**
     * sendCommand sits only on the recipient field built for the chosen method, and the choice is
     * no longer on screen, so the branch taken always matches a field that exists.
     */
    public final void commandAction(Command c, Item i) {
	if (c == editCommand) { 
	    AppController.instance.show(editBox);
	}
	else if (c == sendCommand) {
	    if (methodChoice.getSelectedIndex() == 0) {
		if (emailRecipient.getString().equals("")) {
		    AppController.instance.showAlert(Messages.get("Share.To.Missing"));
		    return;
		}
		String email = emailRecipient.getString();
		String txt = shareText.getText();
		String encodedTxt = null;
		try {
		    // If UTF-8 is unsupported, the catch leaves encodedTxt null and the text is used as it
		    // was.
		    byte[] b = txt.getBytes("UTF-8");
		    encodedTxt = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    encodedTxt = null;
		}	
		if (encodedTxt != null) {
		    txt = encodedTxt;
		}
		// Each line break becomes the two characters backslash and n, e.g. the lines "Hi" and
		// "there" reach MailSender as the single line Hi\nthere.
		txt = AppUtil.replace(txt, "\n", "\\n");
		    MailSender.getInstance().send(email, Messages.get("Share.By.Email.Subject"), txt);
		    AppController.instance.goBack();
	    }
	    else {
		if (smsRecipient.getString().equals("")) {
		    AppController.instance.showAlert(Messages.get("Share.To.Missing"));
		    return;
		}
		AppController.instance.sendSms(smsRecipient.getString(), shareText.getText());
		AppController.instance.goBack();
	    }
    	}
    }

    /**
     * Handles the form's commands and, because the editor is given this listener too, the editor's
     * confirm and back commands.
     */
    public final void commandAction(Command c, Displayable d) {
	if (c == cancelCommand) {
	    AppController.instance.goBack();
	}
	else if (c == okCommand) {
	    String txt = "";
	    // Removes the choice and every other item; removing okCommand means this stage switch runs
	    // only once per form, while cancelCommand remains.
	    this.deleteAll();
	    this.removeCommand(okCommand);
	    this.append(titleItem);
	    this.append(new Spacer(1,5));
	    if (methodChoice.getSelectedIndex() == 0) {
		txt = Messages.get("Share.By.Email.Text");
		emailRecipient = new TextField(Messages.get("Share.To.Title"),"",100, TextField.EMAILADDR);
		this.append(emailRecipient);
		emailRecipient.addCommand(sendCommand);
		emailRecipient.setItemCommandListener(this);
	    }
	    else {
		txt = Messages.get("Share.By.SMS.Text");
		smsRecipient = new TextField(Messages.get("Share.To.Title"),"",20,TextField.PHONENUMBER);
		smsRecipient.addCommand(sendCommand);
		smsRecipient.setItemCommandListener(this);
		this.append(smsRecipient);
	    }
	    // The editor holds up to 800 characters, so a localized share text longer than that makes
	    // this constructor throw IllegalArgumentException.
	    editBox = new TextBox(Messages.get("Message.Edit.Title"), txt, 800, TextField.ANY);
	    editBox.addCommand(confirmCommand);
	    editBox.addCommand(backCommand);
	    editBox.setCommandListener(this);
	    shareText = new StringItem(Messages.get("Share.Text.Title"), txt);
	    shareText.addCommand(editCommand);
	    shareText.setItemCommandListener(this);
	    this.append(shareText);
	}
	else if (c == confirmCommand) {
	    // Confirm copies the edited text into the item that is sent; back discards the edits.
	    shareText.setText(editBox.getString());
	    AppController.instance.show(this);
	}
	else if (c == backCommand) {
	    AppController.instance.show(this);
	}
    }
    
    
}
