/*
 * Runs the full-screen map screen. It draws MapView's tile buffer with the user's position dot, an
 * accuracy circle, header bars, a centre pin, menu and status icons, and turns menu commands and
 * keys into zoom, pan, view-mode and AppController actions. Position fixes arrive through
 * setLocation, which stores either a cell position (positive radius) or a GPS position and may
 * recentre and rezoom; updateRadiusPixels converts the cell radius to pixels after zoom changes,
 * and paint reads these fields. Popups remove the command menu until hidePopup restores it, and an
 * IdleTimer thread, reset by key presses, tells AppController when the user has been idle about
 * five minutes.
 */
package com.elnono.sms.map;

import com.map.tiles.MapView;
import com.map.tiles.MathUtil;
import com.map.tiles.Point;
import com.elnono.sms.app.AppController;
import com.elnono.sms.geo.BoundingBox;
import com.elnono.sms.geo.GeoCircle;
import com.elnono.sms.geo.GeoPoint;
import com.elnono.sms.geo.LatLon;
import com.elnono.sms.geo.Sample;
import com.elnono.sms.ui.MapListener;
import com.elnono.sms.util.ErrorLog;
import com.elnono.sms.util.i18n.Messages;
import com.elnono.sms.util.keys.DefaultKeyMapper;
import com.elnono.sms.util.keys.KeyMapper;
import com.elnono.sms.util.keys.LgKeyMapper;
import com.elnono.sms.util.keys.MotorolaKeyMapper;
import com.elnono.sms.util.keys.MotorolaVKeyMapper;
import com.elnono.sms.util.keys.NokiaE7KeyMapper;
import com.elnono.sms.util.keys.NokiaKeyMapper;
import com.elnono.sms.util.keys.SamsungKeyMapper;
import com.elnono.sms.util.keys.SiemensKeyMapper;
import com.elnono.sms.util.keys.SonyEricssonKeyMapper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MapCanvas: the main screen of the application
 * which has a map, menu, location pin and other aspects
 *
 */
public final class MapCanvas extends Canvas implements CommandListener, MapListener 
{
	/*
	 * Instance Variables
	 */
	
	// Fonts
	private static Font font = Font.getFont(Font.FONT_INPUT_TEXT);
		
	// Images
	private Image pinImage;
	private Image topBarTile;
	private Image titleBarImage;
	private Image topTransparentImage;
	private Image findingBarImage;
	private Image manualBarImage;
	private Image popupImage;
	private Image wizardIcon;
	private Image satelliteOnImage;
	private Image satelliteOffImage;
	private Image youAreHereImage;
	private Image menuImage;
	private Image blueDotImage;
	/**
	 * Height of the topline image, used both for the tiled header strip and as the y offset of the
	 * status bar drawn below it.
	 */
	private int topBarHeight;
	
	// Timers
	private Timer popupTimer;
	/**
	 * Background thread counting idle time; keyPressed resets its counter and stopTimers ends it.
	 */
	private IdleTimer idleThread;	
	
	// Command variables
	private Command findMeCommand;
	private Command searchCommand;
	private Command zoomCityCommand;
	private Command zoomStreetCommand;
	private Command exitCommand;
	private Command aboutCommand;
	private Command phoneInfoCommand;
	private Command locationMessageCommand;
	private Command composeSmsCommand;
	private Command shareFriendCommand;
	private Command viewSatelliteCommand;
	private Command viewMapCommand;
	
	// Map controller
	private MapView mapController;
	
	// Location variables
	private GeoCircle cellPosition;
	private GeoCircle gpsPosition;
	/**
	 * Cell accuracy radius in screen pixels at the current zoom, recomputed by updateRadiusPixels;
	 * paint draws a circle only when it is at least one pixel.
	 */
	private double accuracyRadiusPixels = 0;
	
	// Key mapper
	private KeyMapper keyMapper;
	
	/**
	 * One-shot flag: when set, the next sizeChanged call clears it and leaves the map view size
	 * and painting unchanged.
	 */
	public boolean ignoreSizeChange = false;
	
	/*
	 * Constructor
	 */
	public MapCanvas(Sample initialState, String mapPath) 
	{
		// Requested first so the width and height queries below can report the full-screen area
		// used to choose images and size the map view.
		this.setFullScreenMode(true);
		// Load resources
		Image topLine = null;
		try
		{
			this.pinImage = Image.createImage("/res/pin.png");
			topLine = Image.createImage("/res/topline.png");
			wizardIcon = Image.createImage("/res/wizi.png");
			topTransparentImage = Image.createImage("/res/toptransp.png");
			// Screens at least 240 pixels wide get the 240 variants of the bars and menu; narrower
			// ones get the 180 variants.
			if(this.getWidth() >= 240)
			{
				findingBarImage = Image.createImage("/res/bar_num_finding_240.png");
				manualBarImage = Image.createImage("/res/bar_num_manual_240.png");
				titleBarImage = Image.createImage("/res/titlebar.png");
				menuImage = Image.createImage("/res/menu240.png");
			}
			else
			{
				findingBarImage = Image.createImage("/res/bar_num_finding_180.png");
				manualBarImage = Image.createImage("/res/bar_num_manual_180.png");
				titleBarImage = Image.createImage("/res/titlebar180.png");
				menuImage = Image.createImage("/res/menu180.png");					
			}
			satelliteOnImage = Image.createImage("/res/satellite_on.png");
			satelliteOffImage = Image.createImage("/res/satellite_off.png");
			youAreHereImage = Image.createImage("/res/youarehere.png");
			blueDotImage = Image.createImage("/res/bluedot.png");
			topBarHeight = topLine.getHeight();				
		}
		catch(IOException ex)
		{
			ErrorLog.log(ex.getMessage());
		}
		// Builds a view-wide header strip by drawing the topline image once at every pixel column.
		topBarTile = Image.createImage(this.getWidth(), topBarHeight);
		for(int i=0; i<this.getWidth(); i++)
		{
			topBarTile.getGraphics().drawImage(topLine, i, 0, Graphics.TOP|Graphics.LEFT);
		}
		
		// Load map
		if(initialState != null)
		{
			// Restores the centre and zoom saved by captureState; without a saved state the map
			// opens at 0,0 at zoom 1.
			this.mapController = new MapView(this, 
					new GeoPoint(initialState.startLatitude, initialState.startLongitude), 
					initialState.precision, 
					new Point(
							this.getWidth(), 
							this.getHeight()), 
					mapPath,
		            "/res"
			);			
		}
		else
		{
			this.mapController = new MapView(this, 
					new GeoPoint(0, 0), 
					1, 
					new Point(
							this.getWidth(), 
							this.getHeight()), 
					mapPath,
		            "/res"
			);			
		}
		
		// Create commands
		if(AppController.instance.findMeEnabled) 
		{
			// Created only when find-me is enabled; addCommands and removeCommands check the same
			// flag before touching it.
			this.findMeCommand = new Command(Messages.get("Menu.FindMe"), Command.ITEM, 1);			
		}
		this.searchCommand = new Command(Messages.get("Menu.Search"), Command.ITEM, 1);
		this.zoomCityCommand = new Command(Messages.get("Menu.Zoom.City"), Command.ITEM, 1);
		this.zoomStreetCommand = new Command(Messages.get("Menu.Zoom.Street"), Command.ITEM, 1);
		this.exitCommand = new Command(Messages.get("Menu.Exit"), Command.ITEM, 1);
		this.aboutCommand = new Command(Messages.get("Menu.About"), Command.ITEM, 1);
		this.phoneInfoCommand = new Command("Phone Info", Command.ITEM, 1);
		this.locationMessageCommand = new Command(Messages.get("Menu.Location.Message"), Command.ITEM, 1);
		this.composeSmsCommand = new Command(Messages.get("Menu.ComposeSMS"), Command.ITEM, 1);
		this.shareFriendCommand = new Command(Messages.get("Menu.Share.Friend"), Command.ITEM, 1);
		this.viewMapCommand = new Command(Messages.get("Menu.View.Map"), Command.ITEM, 1);
		this.viewSatelliteCommand = new Command(Messages.get("Menu.View.Satellite"), Command.ITEM, 1);
		
		// Add commands
		this.addCommands();
		this.setCommandListener(this);
		
		// Create the proper key mapper
		String platform = System.getProperty("microedition.platform");
		// A phone that doesn't name its platform gets the default mapper.
		if(platform == null)
		{
			platform = "";
		}
		// Substring tests run in order and the first match wins, so NokiaE61 and NokiaE71 both
		// take the E7 mapper and Motorola/V is tested before the broader Motorola. A platform
		// string containing Motorola/V therefore gets MotorolaVKeyMapper, never MotorolaKeyMapper.
		if(platform.indexOf("Nokia") > -1)
		{
			if(platform.indexOf("NokiaE61") > -1)
			{
				keyMapper = new NokiaE7KeyMapper();
			}
			else if(platform.indexOf("NokiaE71") > -1)
			{
				keyMapper = new NokiaE7KeyMapper();
			}
			else
			{
				keyMapper = new NokiaKeyMapper();			
			}
		}
		else if(platform.indexOf("LG") > -1)
		{			
			keyMapper = new LgKeyMapper();
		}
		else if(platform.indexOf("Motorola/V") > -1)
		{			
			keyMapper = new MotorolaVKeyMapper();
		}
		else if(platform.indexOf("Motorola") > -1)
		{			
			keyMapper = new MotorolaKeyMapper();
		}
		else if(platform.indexOf("Siemens") > -1)
		{			
			keyMapper = new SiemensKeyMapper();
		}
		else if(platform.indexOf("Samsung") > -1)
		{			
			keyMapper = new SamsungKeyMapper();
		}
		else if(
				(platform.indexOf("Sony-Ericsson") > -1) ||
				(platform.indexOf("SonyEricsson") > -1)
		)
		{			
			keyMapper = new SonyEricssonKeyMapper();
		}
		else
		{
			keyMapper = new DefaultKeyMapper();
		}
		
		// Start timer
		this.idleThread = new IdleTimer();
		// Runs until stopTimers clears its running flag.
		this.idleThread.start();
	}
	
	/*
	 * Size Changed
	 */
	protected final void sizeChanged(int width, int height)
	{
		super.sizeChanged(width, height);
		// A pending ignoreSizeChange is consumed here, so exactly one size change is skipped per
		// setting.
		if(ignoreSizeChange) 
		{
			ignoreSizeChange = false;
			return;
		}	
		if(this.mapController != null)
			this.mapController.setViewSize(width, height);
		this.repaint();
	}
	
	/*
	 * Remove all commands and re-add them
	 */
	public final void refreshCommands()
	{
		// Rebuilds the menu from scratch so it reflects the current find-me flag and map mode.
		this.removeCommands();
		this.addCommands();
	}
	
	/*
	 * Add Commands
	 */
	private void addCommands()
	{
		if(AppController.instance.findMeEnabled) 
		{
			this.addCommand(this.findMeCommand);
		}
		this.addCommand(this.searchCommand);
		this.addCommand(this.zoomCityCommand);
		this.addCommand(this.zoomStreetCommand);
		
		// Add the view command depending on whether we are showing a map or satellite
		if(this.mapController.getMode() == 1)
		{
			// Mode 1 is the value viewMapCommand sets, so in that mode only the satellite command
			// is offered, and in any other mode only the map command.
			this.addCommand(this.viewSatelliteCommand);			
		}
		else
		{
			this.addCommand(this.viewMapCommand);
		}
		this.addCommand(this.locationMessageCommand);
		this.addCommand(this.composeSmsCommand);
		this.addCommand(this.shareFriendCommand);
		this.addCommand(this.aboutCommand);
		this.addCommand(this.phoneInfoCommand);
		this.addCommand(this.exitCommand);		
	}
	
	/*
	 * Remove all commands
	 */
	private void removeCommands()
	{
		if(AppController.instance.findMeEnabled) 
		{
			this.removeCommand(this.findMeCommand);
		}
		this.removeCommand(this.searchCommand);
		this.removeCommand(this.zoomCityCommand);
		this.removeCommand(this.zoomStreetCommand);
		// Both view commands are removed because only one is present at a time and either may be
		// the one.
		this.removeCommand(this.viewMapCommand);
		this.removeCommand(this.viewSatelliteCommand);		
		this.removeCommand(this.locationMessageCommand);
		this.removeCommand(this.composeSmsCommand);
		this.removeCommand(this.shareFriendCommand);
		this.removeCommand(this.aboutCommand);
		this.removeCommand(this.phoneInfoCommand);
		this.removeCommand(this.exitCommand);
	}
	
	/*
	 * Return the map's centre point
	 */
	public final GeoPoint getCenter()
	{
		return this.mapController.getCenter();		
	}
	
	/*
	 * Captures the current state of the map
	 */
	public final Sample captureState()
	{
		Sample results = new Sample();
				
		// Pairs with the constructor: passing this Sample back as initialState restores the same
		// zoom and centre.
		results.precision = this.mapController.getZoom();
		GeoPoint center = this.mapController.getCenter();	
		results.startLatitude = center.latitude;
		results.startLongitude = center.longitude;
		
		return results;
	}
	
	/*
	 * Event Handling
	 */
	public final void commandAction(Command command, Displayable displayable) 
	{
		// findMeCommand stays null when find-me is disabled, so no delivered command matches this
		// branch then.
		if(command == this.findMeCommand)
		{
			AppController.instance.findMe();
			return;
		}
		if(command == this.searchCommand)
		{
			AppController.instance.search("");
			return;
		}		
		if(command == this.zoomCityCommand)
		{
			// Fixed city zoom of 11; the pixel radius is recomputed for the new scale before
			// AppController hears the map moved.
			this.mapController.setZoom(11);
			this.updateRadiusPixels();	
			AppController.instance.onMapMoved();
			return;
		}		
		if(command == this.zoomStreetCommand)
		{
			this.zoomToStreet();
			AppController.instance.onMapMoved();
			return;
		}
		if(command == this.viewMapCommand)
		{
			// Switching mode rebuilds the menu so that it offers the opposite view command.
			this.mapController.setMode(1);
			this.removeCommands();
			this.addCommands();
			return;
		}
		if(command == this.viewSatelliteCommand)
		{
			this.mapController.setMode(6);
			this.removeCommands();
			this.addCommands();
			return;
		}				
		if(command == this.exitCommand)
		{
			AppController.instance.exit();
			return;
		}		
		if(command == this.aboutCommand)
		{
			AppController.instance.showAbout();
			return;
		}		
		if(command == this.phoneInfoCommand)
		{
			AppController.instance.showPhoneInfo();
			return;
		}		
		if(command == this.locationMessageCommand)
		{
			AppController.instance.showLocationMessage();
			return;
		}
		if(command == this.composeSmsCommand)
		{
			AppController.instance.composeSms();
			return;
		}
		if(command == this.shareFriendCommand)
		{
			AppController.instance.shareWithFriend();
			return;
		}
	}

	/*
	 * Zoom to street level
	 */
	public final void zoomToStreet()
	{
		// Fixed street zoom of 16; callers rely on this to refresh the accuracy radius in pixels
		// as well.
		this.mapController.setZoom(16);
		this.updateRadiusPixels();		
	}
	
	/*
	 * Center the map on a location
	 */
	public final void centerOnLocation(GeoCircle location)
	{
		ErrorLog.log("### centerMapLocation GeoCircle = (" + location.latitude + "," + location.longitude + ") - " + location.getRadius() + " ###");
		GeoPoint center = new GeoPoint();
		center.longitude = location.longitude;
		center.latitude = location.latitude;
		// Recentres without changing cellPosition or gpsPosition, so the position dot paint draws
		// keeps its geographic place.
		this.mapController.setViewState(center);
		
		// Zoom on location
		this.zoomToStreet();
	}
	
	/*
	 * Change map's location
	 */
	public final void setLocation(GeoCircle location, boolean zoomToLocation)
	{
		ErrorLog.log("### SetMapLocation GeoCircle = (" + location.latitude + "," + location.longitude + ") - " + location.getRadius() + " ###");
		// A positive radius marks a cell-based fix with an accuracy circle; a zero or negative
		// radius is handled as a GPS fix. Each kind is kept until a later fix of the same kind
		// replaces it.
		if(location.getRadius() > 0)
		{
			ErrorLog.log("### NEW CELL POSITION ###");
			this.cellPosition = location;
			if(zoomToLocation)
			{
				BoundingBox bounds = location.getBoundingBox();
				// Set the location's rectangular center
				// Zoom is computed so that we can see the entire rectangle
				ErrorLog.log("### SetMapLocationRect ###");
				
				// Determine the longest side
				GeoPoint center = bounds.getCenter();
				// side1 and side4 are the box's latitudes and side2 and side3 its longitudes, so
				// the spans below are side4 minus side1 and side3 minus side2, in degrees.
				double side1 = bounds.getCorner1().latitude;
				double side2 = bounds.getCorner1().longitude;		
				double side3 = bounds.getCorner2().longitude;
				double side4 = bounds.getCorner2().latitude;
				double newLat = 0;
				double newLon = 0;
				double longestSideSize = 0;
				newLat = center.latitude;
				newLon = center.longitude;
				int dimension = Math.min(
						this.mapController.getViewHeight(), 
						this.mapController.getViewWidth()
				);
				// Make the shorter side as long as the longest one, around the center
				if((side4 - side1) > (side3 - side2))
				{					
					// Example: a latitude span of 0.4 and a longitude span of 0.2 centred on
					// longitude 10 widens the longitudes to 9.8 and 10.2, making the box square in
					// degrees.
					longestSideSize = side4 - side1;					
					side2 = newLon - (longestSideSize/2);
					side3 = newLon + (longestSideSize/2);
				}
				else
				{
					longestSideSize = side3 - side2;					
					side1 = newLat - (longestSideSize/2);
					side4 = newLat + (longestSideSize/2);
				}
				
				// Compute the zoom
				double edgeSizeKm = 100;
				LatLon location1 = new LatLon(side4, side3, 0);
				LatLon location2 = new LatLon(side1, side2, 0);
				// The squared box's diagonal in kilometres is divided by 100, then below by the
				// pixel diagonal of a square whose side is the shorter view side. Example: a 339
				// km diagonal on a view whose shorter side is 240 pixels gives 3.39 divided by
				// about 339.4, roughly 0.01.
				double edgeSize = location1.distanceTo(
						location2, 
						'K'
				)/edgeSizeKm;
				edgeSize /= (Math.sqrt(2*(dimension)*(dimension)));
				double edgeSizeLog = MathUtil.ln(edgeSize);
				// The ratio of two logs is a base-2 log whatever base MathUtil.ln uses.
				// Continuing the example, floor(8 - log2(0.01)) = floor(8 + 6.64) = 14.
				int zoom = (int)Math.floor(8.0D - edgeSizeLog/MathUtil.ln(2));
				
				// Set the new center and zoom				
				GeoPoint newPoint = new GeoPoint();
				newPoint.latitude = newLat;
				newPoint.longitude = newLon;
				this.mapController.setViewState(newPoint);												
				// A computed zoom beyond MapView's maximum falls back to the street zoom of 16.
				if(zoom > this.mapController.getMaxZoom())
				{
					this.zoomToStreet();
				}
				else
				{
					this.mapController.setZoom(zoom);
				}
				// Must run after the zoom is set, since the radius in pixels depends on the new
				// scale; hidePopup then also restores any commands a popup removed.
				this.updateRadiusPixels();
				this.hidePopup();
			}
			else
			{
				// Without rezooming, only the pixel radius is refreshed for the new cell radius.
				this.updateRadiusPixels();
			}
		}
		else
		{
			ErrorLog.log("### NEW GPS POSITION ###");
			ErrorLog.log("GPS FIX: " + AppController.instance.gpsFixStatus);
			// A GPS fix recentres only when asked; paint uses it for the dot only while
			// gpsFixStatus is 1.
			this.gpsPosition = location;
			
			// Move the map
			GeoPoint gpsLocation = new GeoPoint();
			gpsLocation.longitude = location.longitude;
			gpsLocation.latitude = location.latitude;
			if(zoomToLocation)
			{
				this.mapController.setViewState(gpsLocation);
				this.zoomToStreet();
			}
		}
		this.repaint();
	}
	
	/*
	 * Update the Radius in Pixels
	 */
	private void updateRadiusPixels()
	{
		// Measures how many metres the view's full height spans along its left edge and scales the
		// cell radius by view height over that span. Example: 300 pixels spanning 3000 metres with
		// a 500-metre radius gives 50 pixels.
		if(this.cellPosition != null)
		{
			// Calculate the pixels in KM
			GeoPoint topPoint = this.mapController.pixelToGeo(0, 0);
			GeoPoint bottomPoint = this.mapController.pixelToGeo(0, this.mapController.getViewHeight());
			LatLon topPointConv = new LatLon(topPoint.latitude, topPoint.longitude, 0);
			LatLon bottomPointConv = new LatLon(bottomPoint.latitude, bottomPoint.longitude, 0);
			double km = topPointConv.distanceTo(bottomPointConv, 'K');
			double metres = km*1000;
			// A zero span would divide by zero, so the radius becomes 0 and paint draws no circle.
			if(metres > 0)
			{
				this.accuracyRadiusPixels = (this.cellPosition.getRadius() * this.mapController.getViewHeight()) / metres;
			}
			else
			{
				this.accuracyRadiusPixels = 0;
			}
		}
	}
	
	/*
	 * Show a popup
	 */
	public final void showPopup(String text, boolean autoHide)
	{
		// Width is the text plus 20 pixels but never less than the icon plus 20; height stacks a
		// 10-pixel top margin, the icon, 5 pixels, the text line and a 10-pixel bottom margin.
		// Example: 100-pixel text beside a 32-pixel icon gives a 120-pixel width.
		int width = font.stringWidth(text) + 20;
		if(width < (wizardIcon.getWidth() + 20))
		{
			width = wizardIcon.getWidth() + 20;
		}
		popupImage = Image.createImage(width, 20 + wizardIcon.getHeight() + font.getHeight() + 5);
		// One Graphics for all the drawing, since each getGraphics call starts with the default font.
		Graphics popupGraphics = popupImage.getGraphics();
		popupGraphics.setFont(font);
		
		// Draw border		
		popupGraphics.drawRect(0, 0, popupImage.getWidth() - 1, popupImage.getHeight() - 1);
		
		// Draw icon
		int xPosition = (popupImage.getWidth()-wizardIcon.getWidth())/2;
		popupGraphics.drawImage(wizardIcon, xPosition, 10, Graphics.LEFT|Graphics.TOP);
		
		// Paint text response
		xPosition = (popupImage.getWidth()-font.stringWidth(text))/2;
		popupGraphics.drawString(text, xPosition, 10 + wizardIcon.getHeight() + 5, Graphics.LEFT|Graphics.TOP);
		
		// A hide still pending from an earlier popup is cancelled, so it can't hide this one
		if(popupTimer != null)
		{
			popupTimer.cancel();
		}
		
		// If autoHide then schedule hide in 2 seconds
		if(autoHide)
		{
			// A new Timer is made each time because a cancelled java.util.Timer cannot schedule
			// further tasks.
			popupTimer = new Timer();
			popupTimer.schedule(new HidePopupTask(), 2000);
		}
		
		// Remove commands
		this.removeCommands();
					
		// Repaint
		repaint();				
	}
	
	/*
	 * Hide popup
	 */
	public final void hidePopup()
	{
		// Always clears the popup and re-adds the menu, whether called by a key, by setLocation or
		// by the timer task.
		if(popupTimer != null)
		{
			popupTimer.cancel();
		}
		popupTimer = null;
		this.popupImage = null;		
		// Restores the menu that showPopup removed.
		this.addCommands();
		this.repaint();
	}
	
	/*
	 * Timer Task for Hiding the Popup
	 */
	final class HidePopupTask extends TimerTask 
	{
        public final void run() 
        {
            // Runs on the Timer's background thread rather than the UI event thread.
            hidePopup();
        }
	}
	
	/*
	 * Keypress
	 */
	public final void keyPressed(int key)
	{
		// Record activity
		this.idleThread.elapsedMillis = 0;
		// Only key presses count as activity; keyRepeated does not reset the idle counter.
		AppController.instance.onUserActivity();
		
		// Skip keypad
		if(this.popupImage != null)
		{
			// While a popup is showing every key is swallowed, and only the mapper's close key
			// dismisses it.
			if(key == this.keyMapper.getCloseKey())
			{
				this.hidePopup();
			}
			return;
		}
		
		// Send Message
		if(
				(key == Canvas.KEY_NUM0) ||
				(((char)key) == 'm')
		)
		{
			// Digit keys 0, 3, 1 and 5 and the letters m, y, r and g are tested before game
			// actions, so a key that is both a shortcut and an arrow acts as the shortcut.
			AppController.instance.composeSms();
			AppController.instance.onMapMoved();
		}
		
		// Zoom in
		else if(
				(key == Canvas.KEY_NUM3) || 
				(((char)key) == 'y')
		)
		{
			// Zoom in
			this.mapController.setZoom(this.mapController.getZoom() + 1);
			AppController.instance.onMapMoved();
			this.updateRadiusPixels();
		}
		
		// Zoom out
		else if(
				(key == Canvas.KEY_NUM1) || 
				(((char)key) == 'r')
		)
		{
			this.mapController.setZoom(this.mapController.getZoom() - 1);
			AppController.instance.onMapMoved();		
			this.updateRadiusPixels();			
		}
		
		// Search
		else if(
				(key == Canvas.KEY_NUM5) ||
				(((char)key) == 'g')
		)
		{
			AppController.instance.search("");
		}
		
		// Navigate map
		// Identify the game action
		else if (getGameAction(key) == Canvas.LEFT)
		{
			// Each arrow press pans by a fixed step of 2 in MapView's moveBy units; up passes a
			// positive y and down a negative one.
			this.mapController.moveBy(-2, 0);
			AppController.instance.onMapMoved();			
		}			
		else if (getGameAction(key) == Canvas.RIGHT)
		{
			this.mapController.moveBy(2, 0);
			AppController.instance.onMapMoved();					
		}
		else if (getGameAction(key) == Canvas.UP)
		{
			this.mapController.moveBy(0, 2);
			AppController.instance.onMapMoved();					
		}
		else if (getGameAction(key) == Canvas.DOWN)
		{
			this.mapController.moveBy(0, -2);	
			AppController.instance.onMapMoved();			
		}
	}
	
	/*
	 * Key Repeated
	 */
	protected final void keyRepeated(int key)
	{
		// Skip keypad
		if(this.popupImage != null)
		{
			// Repeats are ignored while a popup is showing.
			return;
		}
		
		// Sent before the game-action test, so AppController is notified on every repeat even for
		// keys that do not pan.
		AppController.instance.onMapMoved();

		// Identify the game action
		if (getGameAction(key) == Canvas.LEFT)
		{
			this.mapController.moveBy(-2, 0);			
		}	
		else if (getGameAction(key) == Canvas.RIGHT)
		{
			this.mapController.moveBy(2, 0);
		}
		else if (getGameAction(key) == Canvas.UP)
		{
			this.mapController.moveBy(0, 2);
		}
		else if (getGameAction(key) == Canvas.DOWN)
		{
			this.mapController.moveBy(0, -2);
		}
	}
	
	/*
	 * Request Repaint
	 */
	public final void requestRepaint()
	{
		this.repaint();
	}
	
	/*
	 * Paint
	 */
	protected final void paint(Graphics g)
	{
		// Draw the map
		Image map = this.mapController.getBuffer();
		// A null map buffer leaves the area behind the overlays undrawn.
		if(map != null)
		{
			g.drawImage(map, 0, 0, Graphics.TOP|Graphics.LEFT);
		}		
	
		// Determine the pin point
		Point pinPoint = null;
		// A GPS position is used only while gpsFixStatus is 1; otherwise the cell position, if
		// any, places the dot and its accuracy circle.
		if((this.gpsPosition != null) && (AppController.instance.gpsFixStatus == 1)) 
		{
			GeoPoint gpsLocation = new GeoPoint();
			gpsLocation.latitude = this.gpsPosition.latitude;
			gpsLocation.longitude = this.gpsPosition.longitude;
			pinPoint = this.mapController.geoToPixel(gpsLocation);
		}
		else if(this.cellPosition != null) 
		{
			GeoPoint cellLocation = new GeoPoint();
			cellLocation.latitude = this.cellPosition.latitude;
			cellLocation.longitude = this.cellPosition.longitude;
			pinPoint = this.mapController.geoToPixel(cellLocation);

			// Draw radius if cell positioning
			int radiusSize = (int)this.accuracyRadiusPixels<<1;
			// radiusSize is the diameter; the cast truncates before doubling, so a 50.7-pixel
			// radius gives 100.
			if(radiusSize > 0)
			{			
				// If bigger than map only draw the outline
				if(radiusSize > this.mapController.getViewWidth())
				{					
					// A disc wider than the view is drawn only as a blue outline instead of
					// building an offscreen image that large.
					g.setColor(0, 0, 255);
					g.drawArc(
							pinPoint.x - (int)this.accuracyRadiusPixels, 
							pinPoint.y - (int)this.accuracyRadiusPixels, 
							radiusSize, 
							radiusSize, 
							0, 
							360);
				}
				else
				{
					int diameterSqrd = radiusSize*radiusSize;
					// Draws a blue disc on black in a square offscreen image, then rewrites its
					// pixels so the disc becomes translucent and the corners disappear.
					Image accuracyRadiusArcImage = Image.createImage(radiusSize, radiusSize);
					Graphics arcPainter = accuracyRadiusArcImage.getGraphics();
					arcPainter.setColor(0, 0, 0);
					arcPainter.fillRect(0, 0, radiusSize, radiusSize);
					arcPainter.setColor(0, 0, 255);
					arcPainter.fillArc(
							0, 
							0, 
							radiusSize, 
							radiusSize, 
							0, 
							360);
					int[] rgbData = new int[(radiusSize*radiusSize)];
					accuracyRadiusArcImage.getRGB(
							rgbData, 
							0, 
							radiusSize, 
							0, 
							0, 
							radiusSize, 
							radiusSize);
					
					// Make background transparent 
					// Fill = 0,0,255
					for(int i=0; i<diameterSqrd; i++)
					{
						// Pixels equal to the disc colour as getRGB returns it become the
						// translucent fill.
						if(rgbData[i] == -16776961)
						{
							rgbData[i] = 0x55000055; // Semi-transparent fill a-r-g-b
						}
						// Black background [-16777216] becomes fully transparent white
						if(rgbData[i] == -16777216)
						{
							rgbData[i] = 16777215;
						}
					}
					
					// Draw the source image
					Image finalRadiusImage = Image.createRGBImage(
							rgbData, 
							radiusSize, 
							radiusSize, 
							true);
													
					// Offset by the radius so the disc's centre falls on the dot's pixel.
					g.drawImage(
							finalRadiusImage, 
							pinPoint.x - (int)this.accuracyRadiusPixels, 
							pinPoint.y - (int)this.accuracyRadiusPixels, 
							Graphics.TOP|Graphics.LEFT);
				}
			}
		}
		
		// Draw the position dot
		if(pinPoint != null)
		{
			// Centres the blue dot image on the position's pixel.
			g.drawImage(
					blueDotImage, 
					pinPoint.x - blueDotImage.getWidth()/2, 
					pinPoint.y - blueDotImage.getHeight()/2, 
					Graphics.TOP|Graphics.LEFT
			);
		}
		
		// Paint the logos
		g.drawImage(this.topBarTile, 0, 0, Graphics.LEFT|Graphics.TOP);
		g.drawImage(this.topBarTile, this.topBarTile.getWidth(), 0, Graphics.LEFT|Graphics.TOP);					
		// Half the leftover width centres the title bar horizontally.
		int xPosition = this.getWidth() - this.titleBarImage.getWidth();
		g.drawImage(
				this.titleBarImage, 
				xPosition/2, 
				0, 
				Graphics.LEFT|Graphics.TOP
		);
		
		g.drawImage(this.topTransparentImage, 0, this.topBarHeight, Graphics.LEFT|Graphics.TOP);
		g.drawImage(this.topTransparentImage, this.topTransparentImage.getWidth(), this.topBarHeight, Graphics.LEFT|Graphics.TOP);
		xPosition = this.getWidth() - this.findingBarImage.getWidth();
		// The bar below the header shows the finding image while AppController is locating, and
		// the manual image otherwise.
		if(AppController.instance.findingLocation == true)
		{
			g.drawImage(
					this.findingBarImage, 
					xPosition/2, 
					this.topBarHeight, 
					Graphics.LEFT|Graphics.TOP
			);
		}
		else
		{
			g.drawImage(
					this.manualBarImage, 
					xPosition/2, 
					this.topBarHeight, 
					Graphics.LEFT|Graphics.TOP
			);			
		}
		
		// Draw pin
		if(pinImage != null)
		{
			// Fixed offsets from the screen centre
			int screenMiddleX = this.getWidth()/2 - 16;
			// The pin sits at a fixed spot near the screen centre, independent of any fix.
			int screenMiddleY = this.getHeight()/2 - 35;
			g.drawImage(
					this.pinImage, 
					screenMiddleX, 
					screenMiddleY, 
					Graphics.LEFT|Graphics.TOP
			);
		}
		
		// Draw menu
		if(this.menuImage != null)
		{
			g.drawImage(
				this.menuImage, 
				0, 
				this.getHeight() - this.menuImage.getHeight(), 
				Graphics.LEFT|Graphics.TOP
			);			
		}
		
		// Show the "you are here" marker when the map centre is at the GPS position
		GeoPoint mapCenter = this.mapController.getCenter();
		
		if(
				(this.gpsPosition != null) && 
				(AppController.instance.gpsFixStatus == 1)
		)
		{
		   LatLon mapCenterConv = new LatLon(mapCenter.latitude, mapCenter.longitude, 0);
		   LatLon gpsLocationPointConv = new LatLon(this.gpsPosition.latitude, this.gpsPosition.longitude, 0);
		   
		   // distanceTo gives kilometres; the test below reads whole metres.
		   int distance = (int)(mapCenterConv.distanceTo(gpsLocationPointConv, 'K') * 1000);
		   System.out.println("#### DISTANCE : " + (distance/1000) + "/" + (distance%1000) + " ####");
		   // Shown only within 20 metres: 15 metres gives 0 and 15 and passes, while 1015 metres
		   // gives 1 and fails.
		   if(((distance/1000) == 0) && ((distance%1000) <= 20))
		   {
			   int xPos = (this.getWidth() - this.youAreHereImage.getWidth())/2;
			   int yPos = (this.getHeight()/2) + 16 + 3;
			   g.drawImage(this.youAreHereImage, xPos, yPos, Graphics.LEFT|Graphics.TOP);
		   }
		}
		
		// Show status
		// Draw satellite pictogram		
		if(AppController.instance.gpsFixStatus == 2)
		{
			// Status 2 shows the satellite-off icon and every other status shows satellite-on,
			// both 21 pixels in from the clip's right edge.
			g.drawImage(
					this.satelliteOffImage, 
					g.getClipWidth() - 5 - 16, 
					5, 
					Graphics.TOP|Graphics.LEFT
			);		
		}
		else
		{
			g.drawImage(
					this.satelliteOnImage, 
					g.getClipWidth() - 5 - 16, 
					5, 
					Graphics.TOP|Graphics.LEFT
			);				
		}
		
		// Draw the popup
		if(this.popupImage != null)
		{
			// Drawn last so the popup sits above everything else, centred in both directions.
			int xPopupPosition = this.getWidth() - this.popupImage.getWidth();
			int yPopupPosition = this.getHeight() - this.popupImage.getHeight();
			g.drawImage(
					this.popupImage, 
					xPopupPosition/2, 
					yPopupPosition/2, 
					Graphics.LEFT|Graphics.TOP
			);
		}
	}
	
	/*
	 * Stop the popup timer and the idle thread
	 */
	public final void stopTimers()
	{
		if(this.popupTimer != null)
		{
			this.popupTimer.cancel();
		}
		if(this.idleThread != null)
		{
			// The thread stops after its current sleep, up to 5 seconds later; clearing the
			// reference makes any later stopTimers call skip this step.
			this.idleThread.running = false;
			this.idleThread = null;
		}
		this.popupTimer = null;		
	}		
	
	/*
	 * Idle Thread. Checks if an idle period has expired.
	 * If it has then the controller is notified.
	 */
	final class IdleTimer extends Thread
	{
	    public boolean running = true;
	    /**
	     * Reset to 0 by keyPressed and advanced here once per loop.
	     */
	    public int elapsedMillis = 0;

	    public final void run() 
	    {
		  while(this.running == true)
		  {
		    try 
		    {
		        Thread.yield();
		        Thread.sleep(5000);
		    } 
		    catch (InterruptedException e) 
		    {
		        e.printStackTrace();
		    }
		    // Adds 5 seconds per loop, even when the sleep was interrupted early.
		    this.elapsedMillis += 5000;
		    // 5 minutes
		    if(this.elapsedMillis > 300000) 
		    {
		          AppController.instance.onIdleTimeout();
		    }
		  }		    
	    }
	}

}
