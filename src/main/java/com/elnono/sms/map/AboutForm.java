/*
 * Shows an about screen made of the localized about label and the app info, then a fixed terms
 * link on its own line. The form is its own command listener: OK returns to the previous screen,
 * while the second command opens the terms link through AppController and then also returns.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class AboutForm  extends Form implements CommandListener {

    
    private Command okCommand;
    private Command openLinkCommand;
    
	
    public AboutForm(String title) {
	super(title);
	
	String aboutTxt = Messages.get("Common.Label.About");
	aboutTxt += "\n" + AppUtil.getAppInfo();
	
	okCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);
	openLinkCommand = new Command(Messages.get("Menu.Open.Link"), Command.CANCEL, 1);
	StringItem textItem = new StringItem(null, aboutTxt, StringItem.PLAIN);
	Spacer spacer = new Spacer(1,5);
	// The spacer forces a line break, so the link item starts below the about text.
	spacer.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	StringItem linkItem = new StringItem(null, "http://get.vendor.example/terms.htm", StringItem.HYPERLINK); 
	
	this.append(textItem);
	this.append(spacer);
	this.append(linkItem);
	this.addCommand(okCommand);
	this.addCommand(openLinkCommand);

	this.setCommandListener(this);
    }
    
    public final void commandAction(Command c, Displayable d) {
	if (c == okCommand) {
	    AppController.instance.goBack();
	}
	else if (c == openLinkCommand) {
	    // This is the same link shown in linkItem, so both literals must be changed together.
	    AppController.instance.openUrl("http://get.vendor.example/terms.htm");
	    AppController.instance.goBack();
    	}
    }
    

}
