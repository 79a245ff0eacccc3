/*
 * Displays phone information as key and value lines under a fixed heading. The lines are filled in
 * by showInfo after construction, and OK returns to the previous screen.
 */
package com.elnono.sms.map;

import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.app.AppController;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class PhoneInfoForm  extends Form implements CommandListener {
    
    
    private StringItem infoText;
    private Command okCommand;
    
    


    public PhoneInfoForm(String title) {
	super(title);

	okCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);

	StringItem titleItem = new StringItem("Phone Info", "", StringItem.PLAIN);
	infoText = new StringItem(null, "", StringItem.PLAIN); 
	Spacer spacer = new Spacer(1,1);
	spacer.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	
	this.append(titleItem);
	this.append(spacer);
	this.append(infoText);
	this.addCommand(okCommand);

	this.setCommandListener(this);
    }
    
    /**
     * Replaces the shown text with one "key : value" line per entry, e.g. {model=X} gives "model :
     * X\n". Keys must be Strings or the cast throws, an empty table gives empty text, and the
     * order follows the Hashtable's enumeration, which is not sorted.
     */
    public final void showInfo(Hashtable info) {
	StringBuffer sb = new StringBuffer(100);
	Enumeration en = info.keys();
	while (en.hasMoreElements()) {
	    String key = (String)en.nextElement();
	    sb.append(key).append(" : ").append(info.get(key)).append("\n");
	}
	infoText.setText(sb.toString());
    }
    
    /**
     * Every command goes back without checking which one; OK is the only command added.
     */
    public final void commandAction(Command c, Displayable d) {
	    AppController.instance.goBack();
    }
    
}
