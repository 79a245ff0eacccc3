/*
 * Shows a form where the user picks one of four preset location messages and whether to add an
 * address and GPS coordinates, then hands the choice to AppController. The constructor preselects
 * both groups from the caller's values. Both commands report the same three selections through
 * applyLocationOptions and differ only in the final boolean, which is false for OK and true for
 * the compose command.
 */
package com.elnono.sms.map;

import com.elnono.sms.app.AppController;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * LocationForm: lets the user pick a location message
 * and what to include with it
 *
 */
public final class LocationForm extends Form implements CommandListener 
{		
	/*
	 * Instance Variables
	 */
	private ChoiceGroup locationOptions;
	/**
	 * Multiple-choice group where index 0 is the address option and index 1 the GPS option;
	 * commandAction reads them back by these same indexes.
	 */
	private ChoiceGroup addressOptions;
	private Command okCommand;
	private Command composeCommand;
	
	/*
	 * Constructor
	 */
	public LocationForm(
			String locationMessage, 
			int selectedLocationOption,
			boolean isAddressIncluded,
			boolean isGpsIncluded
	) 
	{
		super(locationMessage);
		
		// Create title
		StringItem title = new StringItem(Messages.get("Location.Label.Title"), null);
		
		// Create options
		this.locationOptions = new ChoiceGroup(null, Choice.EXCLUSIVE);
		this.locationOptions.append(Messages.get("Location.Label.Option.MeetMeHere"), null);
		this.locationOptions.append(Messages.get("Location.Label.Option.LunchHere"), null);
		this.locationOptions.append(Messages.get("Location.Label.Option.DinnerHere"), null);
		this.locationOptions.append(Messages.get("Location.Label.Option.Custom"), null);
		// selectedLocationOption must be 0 to 3, matching the four entries above in append order;
		// LCDUI throws IndexOutOfBoundsException for any other value.
		this.locationOptions.setSelectedIndex(selectedLocationOption, true);
		this.locationOptions.setLayout(ChoiceGroup.LAYOUT_LEFT);
		
		// Create other options
		this.addressOptions = new ChoiceGroup(null, Choice.MULTIPLE);
		this.addressOptions.append(Messages.get("Location.Label.Option.AddAddress"), null);
		this.addressOptions.append(Messages.get("Location.Label.Option.AddGPS"), null);
		this.addressOptions.setSelectedIndex(0, isAddressIncluded);
		this.addressOptions.setSelectedIndex(1, isGpsIncluded);
		this.addressOptions.setLayout(ChoiceGroup.LAYOUT_LEFT);
		
		// Add commands
		this.okCommand = new Command(Messages.get("Common.Button.Ok"), Command.OK, 1);
		// Although typed CANCEL, this command still applies the selections, passing true as the
		// last argument.
		this.composeCommand = new Command(Messages.get("Common.Button.Compose.SMS"), Command.CANCEL, 1);
		
		// Append items
		this.append(title);
		this.append(this.locationOptions);
		this.append(new Spacer(1,3));
		this.append(this.addressOptions);
		this.addCommand(this.okCommand);
		this.addCommand(this.composeCommand);
		this.setCommandListener(this);
	}
	
	/*
	 * Event Handling
	 */
	public final void commandAction(Command command, Displayable displayable) 
	{
		// Commands are matched by identity against the two created in the constructor; any other
		// command is ignored.
		if(command == this.okCommand)
		{
			// getSelectedIndex gives the chosen preset (0 to 3), while isSelected reads the two
			// add-ons independently, so either, both or neither may be true.
			AppController.instance.applyLocationOptions(
					this.locationOptions.getSelectedIndex(), 
					this.addressOptions.isSelected(0), 
					this.addressOptions.isSelected(1),
					false
			);
			return;
		}
		if(command == this.composeCommand)
		{
			AppController.instance.applyLocationOptions(
					this.locationOptions.getSelectedIndex(), 
					this.addressOptions.isSelected(0), 
					this.addressOptions.isSelected(1),
					true
			);
			return;
		}		
	}

}
