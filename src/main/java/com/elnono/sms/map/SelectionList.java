/*
 * Shows a list of choices and reports the chosen index to AppController, or goes back on cancel.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SelectionList  extends List implements CommandListener {

    
    private Command chooseCommand;
    private Command cancelCommand;
    	

    public SelectionList(String title, int type) {
	super(title, List.IMPLICIT);
	
	chooseCommand = new Command(Messages.get("Common.Button.Choose"), Command.OK, 1);
	cancelCommand = new Command(Messages.get("Common.Button.Cancel"), Command.CANCEL, 1);

	addCommand(chooseCommand);
	addCommand(cancelCommand);
	// Selecting an item in this IMPLICIT list delivers chooseCommand instead of
	// List.SELECT_COMMAND, so one branch handles both the select key and the menu.
	setSelectCommand(chooseCommand);
	setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
	if (c == chooseCommand) {
	    // getSelectedIndex is -1 when the list is empty, and that value is passed on as it is.
	    AppController.instance.itemSelected(this.getSelectedIndex());
	}
	else if (c == cancelCommand) {
	    AppController.instance.goBack();
	}
    }

}
