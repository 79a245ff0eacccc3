/*
 * Stand-in for what a phone gives and MicroEmulator 2.0.4 lacks: a way to reach the commands of a
 * full-screen Canvas and the commands of a Form's focused item. It is MicroEmulator's default
 * device, on which a soft key then opens a menu of all those commands.
 * Used with MicroEmulator's --device vendor.PhoneDevice.
 */
package vendor;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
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
		Vector commands = allCommands(display.getCurrent());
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

    /** The screen's commands with those of its focused item, as the MIDP library keeps them. */
    private static Vector allCommands(Displayable displayable) {
	try {
	    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
	    getCommands.setAccessible(true);
	    return (Vector)getCommands.invoke(displayable);
	} catch (ReflectiveOperationException e) {
	    return new Vector();
	}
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
	    lcd.setCurrent(screen);
	    if (command != back) {
		Command chosen = (Command)commands.elementAt(menu.getSelectedIndex());
		lcd.callSerially(() -> display.commandAction(chosen, screen));
	    }
	});
	lcd.setCurrent(menu);
    }
}
