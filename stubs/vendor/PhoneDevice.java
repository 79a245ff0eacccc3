/*
 * Stand-in for what a phone gives and MicroEmulator 2.0.4 lacks: a way to reach the commands of a
 * full-screen Canvas and the commands of a Form's items. It is MicroEmulator's default device, on
 * which a soft key then opens a menu of the screen's commands and its items' commands.
 * Used with MicroEmulator's --device vendor.PhoneDevice.
 */
package vendor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class PhoneDevice extends J2SEDevice {

    private final InputMethod inputMethod = new J2SEInputMethod() {
	public void buttonPressed(J2SEButton button, char keyChar) {
	    MIDletAccess midlet = MIDletBridge.getMIDletAccess();
	    DisplayAccess display = (midlet == null) ? null : midlet.getDisplayAccess();
	    if (button instanceof SoftButton && display != null && display.getCurrent() != null) {
		Vector commands = allCommands(display);
		if (!commands.isEmpty() && (display.isFullScreenMode()
			|| commands.size() > display.getCurrentUI().getCommandsUI().size())) {
		    showMenu(display, commands);
		    return;
		}
	    }
	    super.buttonPressed(button, keyChar);
	}
    };

    public InputMethod getInputMethod() {
	return inputMethod;
    }

    /** The screen's commands, then those of each of its items. */
    private static Vector allCommands(DisplayAccess display) {
	Vector commands = new Vector();
	Vector screen = display.getCurrentUI().getCommandsUI();
	for (int i = 0; i < screen.size(); i++) {
	    commands.addElement(((CommandUI)screen.elementAt(i)).getCommand());
	}
	if (display.getCurrent() instanceof Form) {
	    Form form = (Form)display.getCurrent();
	    try {
		Field itemCommands = Item.class.getDeclaredField("commands");
		itemCommands.setAccessible(true);
		Method forItem = Command.class.getDeclaredMethod("getItemCommand", Item.class);
		forItem.setAccessible(true);
		Vector seen = new Vector();
		for (int i = 0; i < form.size(); i++) {
		    Vector own = (Vector)itemCommands.get(form.get(i));
		    for (int j = 0; j < own.size(); j++) {
			if (!seen.contains(own.elementAt(j))) {
			    seen.addElement(own.elementAt(j));
			    commands.addElement(forItem.invoke(own.elementAt(j), form.get(i)));
			}
		    }
		}
	    } catch (ReflectiveOperationException e) {
		throw new IllegalStateException(e);
	    }
	}
	return commands;
    }

    private static void showMenu(DisplayAccess display, Vector commands) {
	Displayable screen = display.getCurrent();
	Display lcd = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	List menu = new List("Menu", List.IMPLICIT);
	for (int i = 0; i < commands.size(); i++) {
	    menu.append(((Command)commands.elementAt(i)).getLabel(), null);
	}
	Command back = new Command("Back", Command.BACK, 1);
	menu.addCommand(back);
	menu.setCommandListener((command, list) -> {
	    refocus(screen);
	    lcd.setCurrent(screen);
	    if (command != back) {
		Command chosen = (Command)commands.elementAt(menu.getSelectedIndex());
		lcd.callSerially(() -> display.commandAction(chosen, screen));
	    }
	});
	lcd.setCurrent(menu);
    }

    /**
     * A Form comes back from the menu with its first field focused, as on a phone; MicroEmulator
     * would keep the index of a focused item that a rebuilt Form no longer has.
     */
    private static void refocus(Displayable screen) {
	if (screen instanceof Form) {
	    try {
		Field focus = Form.class.getDeclaredField("focusItemIndex");
		focus.setAccessible(true);
		focus.setInt(screen, -2);
	    } catch (ReflectiveOperationException e) {
		throw new IllegalStateException(e);
	    }
	}
    }
}
