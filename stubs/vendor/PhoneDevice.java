/*
 * Stand-in for the phone's own way to reach a full-screen Canvas's commands (MIDP leaves it to
 * the phone; MicroEmulator has none): MicroEmulator's default device, whose soft keys work on a
 * full-screen Canvas as on any other screen: one runs a command, the other opens the command menu.
 * Used with MicroEmulator's --device vendor.PhoneDevice.
 */
package vendor;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

import javax.microedition.lcdui.Command;

public class PhoneDevice extends J2SEDevice {

    private final InputMethod inputMethod = new J2SEInputMethod() {
	public void buttonPressed(J2SEButton button, char keyChar) {
	    MIDletAccess midlet = MIDletBridge.getMIDletAccess();
	    DisplayAccess display = (midlet == null) ? null : midlet.getDisplayAccess();
	    if (button instanceof SoftButton && display != null && display.isFullScreenMode()) {
		CommandManager.getInstance().updateCommands(display.getCurrentUI().getCommandsUI());
		Command command = ((SoftButton)button).getCommand();
		if (command == CommandManager.CMD_MENU) {
		    CommandManager.getInstance().commandAction(command);
		    return;
		}
		if (command != null) {
		    display.commandAction(command, display.getCurrent());
		    return;
		}
	    }
	    super.buttonPressed(button, keyChar);
	}
    };

    public InputMethod getInputMethod() {
	return inputMethod;
    }
}
