/*
 * Tells the user that permissions for user data are missing and, on OK, reports the
 * acknowledgement to AppController.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class PermissionsMissingForm extends Form implements CommandListener {
    
    
    private Command okCommand;
    
    


    public PermissionsMissingForm(String title) {
	super(title);

	okCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);

	StringItem infoTextItem = new StringItem(null, Messages.get("Common.UserData.Permissions.Missing"), StringItem.PLAIN);
	
	this.append(infoTextItem);
	this.addCommand(okCommand);

	this.setCommandListener(this);
    }
    
    /**
     * Any command counts as acknowledgement without a check, since OK is the only command added.
     */
    public final void commandAction(Command c, Displayable d) {
	    AppController.instance.permissionsAcknowledged();
    }
    
}
