/*
 * Connects the MIDlet's display to the map canvas and its forms. Screens change through show, and
 * goBack always returns to the map. It owns the location listener: findMe registers it, an idle
 * timeout pauses it and user activity restarts it. It keeps the message options, the last city and
 * the last search results that the forms share. Sending an SMS and posting a search each run on
 * their own thread. The map's centre and zoom are stored in a record store between runs. init must
 * run before showMainMenu, and showMainMenu must run before any method that uses mapCanvas.
 */
package com.elnono.sms.app;

import com.elnono.sms.SmsWithLocation;
import com.elnono.sms.geo.GeoCircle;
import com.elnono.sms.geo.GeoPoint;
import com.elnono.sms.geo.Place;
import com.elnono.sms.geo.Sample;
import com.elnono.sms.map.AboutForm;
import com.elnono.sms.map.LocationForm;
import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.map.MessageForm;
import com.elnono.sms.map.PermissionsMissingForm;
import com.elnono.sms.map.PhoneInfoForm;
import com.elnono.sms.map.SearchForm;
import com.elnono.sms.map.SelectionList;
import com.elnono.sms.map.ShareForm;
import com.elnono.sms.map.SplashCanvas;
import com.elnono.sms.map.SplashScreen;
import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.ErrorLog;
import com.elnono.sms.util.i18n.Messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The application's controller: it owns the display and the map, opens the screens, and runs
 * location, search and messaging for them.
 */
public final class AppController implements LocationListener {

    /**
     * The shared controller that forms and tests reach through.
     */
    public static AppController instance;

    /**
     * Set by init to whether the platform reports a location API version.
     */
    public boolean findMeEnabled;
    /** True while the map follows the position, false once the user moved it (manual). */
    public boolean findingLocation = false;
    /** 1: satellite fix, 2: no satellite fix */
    public int gpsFixStatus = 2;
    /**
     * Both flags change in applyLocationOptions; MapRulesTest shows that MessageForm's text
     * follows them.
     */
    public boolean includeUrl = true;
    public boolean includeCoordinates = true;
    /**
     * Index into OPTION_KEYS; any index past its end gives composeSms an empty label.
     */
    private int locationOption = 0;

    private static final String STATE_STORE = "SmsWithLocation";
    private static final String SEARCH_URL = "http://get.vendor.example/search";
    /**
     * Seconds between location updates, passed as the interval to setLocationListener.
     */
    private static final int LOCATION_INTERVAL = 10;
    private static final String[] OPTION_KEYS = {
	"Location.Label.Option.MeetMeHere",
	"Location.Label.Option.LunchHere",
	"Location.Label.Option.DinnerHere"
    };
    /**
     * Properties listed by showPhoneInfo; any the phone lacks are left out.
     */
    private static final String[] PHONE_PROPERTIES = {
	"microedition.platform", "microedition.configuration", "microedition.profiles",
	"microedition.locale", "microedition.encoding", "microedition.hostname",
	"microedition.location.version", "microedition.io.file.FileConnection.version",
	"microedition.pim.version", "microedition.media.version", "microedition.m3g.version",
	"wireless.messaging.sms.smsc", "microedition.commports"
    };

    private SmsWithLocation midlet;
    private Display display;
    private MapCanvas mapCanvas;
    private LocationProvider locationProvider;
    /**
     * True only while onIdleTimeout has paused updates, so onUserActivity knows to register the
     * listener again.
     */
    private boolean idleStopped = false;
    /**
     * City from the latest fix that carried one; a fix without a city keeps the previous value.
     */
    private String city = "";
    /**
     * Latest search results, in the same order as the list shown, so itemSelected's index picks
     * the matching place.
     */
    private Vector places = new Vector();

    public final void init(SmsWithLocation midlet) {
	this.midlet = midlet;
	this.display = Display.getDisplay(midlet);
	this.findMeEnabled = System.getProperty("microedition.location.version") != null;
    }

    public final void showSplash() {
	display.setCurrent(new SplashCanvas());
    }

    /**
     * Shows the map at the state saved on the last exit, caching tiles on the first memory card.
     */
    public final void showMainMenu() {
	// Stays empty when the FileConnection API is missing or no roots are listed.
	String root = "";
	if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
	    Enumeration roots = FileSystemRegistry.listRoots();
	    if (roots.hasMoreElements()) {
		root = (String)roots.nextElement();
	    }
	}
	// loadState returns null on a first run or a read error, so the canvas must accept a null
	// state.
	mapCanvas = new MapCanvas(loadState(), root);
	display.setCurrent(mapCanvas);
    }

    public final void show(Displayable d) {
	display.setCurrent(d);
    }

    public final void goBack() {
	display.setCurrent(mapCanvas);
    }

    public final void showAlert(String text) {
	Alert alert = new Alert(null, text, null, AlertType.WARNING);
	alert.setTimeout(Alert.FOREVER);
	// The alert stays up until dismissed, then returns to whatever screen was current when it was
	// shown.
	display.setCurrent(alert, display.getCurrent());
    }

    public final void showAbout() {
	show(new AboutForm(Messages.get("Menu.About")));
    }

    public final void openUrl(String url) {
	try {
	    midlet.platformRequest(url);
	} catch (ConnectionNotFoundException e) {
	    ErrorLog.error("openUrl(): " + e.getMessage());
	}
    }

    public final void showPhoneInfo() {
	Hashtable info = new Hashtable();
	for (int i = 0; i < PHONE_PROPERTIES.length; i++) {
	    String value = System.getProperty(PHONE_PROPERTIES[i]);
	    // Skipped because a Hashtable rejects null values.
	    if (value != null) {
		info.put(PHONE_PROPERTIES[i], value);
	    }
	}
	PhoneInfoForm form = new PhoneInfoForm(Messages.get("PhoneInfo.Title"));
	form.showInfo(info);
	show(form);
    }

    public final void showLocationMessage() {
	show(new LocationForm(Messages.get("Menu.Location.Message"), locationOption, includeUrl, includeCoordinates));
    }

    public final void applyLocationOptions(int option, boolean address, boolean gps, boolean compose) {
	locationOption = option;
	includeUrl = address;
	includeCoordinates = gps;
	if (compose) {
	    composeSms();
	} else {
	    goBack();
	}
    }

    public final void composeSms() {
	// Any index from 0 to 2 picks a label, for example 1 gives the LunchHere text.
	String label = (locationOption < OPTION_KEYS.length) ? Messages.get(OPTION_KEYS[locationOption]) : "";
	GeoPoint center = mapCanvas.getCenter();
	// Passes a new point built from the centre's coordinates instead of the canvas's own object.
	show(new MessageForm(Messages.get("Menu.ComposeSMS"), label, Messages.get("App.WebSite"), city,
		new GeoPoint(center.latitude, center.longitude)));
    }

    public final void sendSms(String to, String text) {
	new SmsTask(to, text).start();
    }

    public final void shareWithFriend() {
	show(new ShareForm(Messages.get("Menu.Share.Friend")));
    }

    /**
     * An empty text opens the search form; any other is sent to the search service.
     */
    public final void search(String text) {
	// A null text would throw here, so callers pass an empty string for no query.
	if (text.equals("")) {
	    show(new SearchForm(Messages.get("Menu.Search"), ""));
	    return;
	}
	new SearchTask(text).start();
    }

    public final void itemSelected(int index) {
	// A negative index means no row is selected.
	if (index < 0) {
	    return;
	}
	Place place = (Place)places.elementAt(index);
	// A radius of 0 is treated like a GPS fix, which MapRulesTest shows is drawn at zoom 16.
	mapCanvas.centerOnLocation(new GeoCircle(place.latitude, place.longitude, 0));
	// Stops following the position, so a later fix does not pull the map away from the chosen
	// place.
	onMapMoved();
	goBack();
    }

    public final void cancel() {
	goBack();
    }

    public final void findMe() {
	findingLocation = true;
	mapCanvas.showPopup(Messages.get("Popup.Finding"), false);
	try {
	    // Unregisters from the old provider first, so two providers never both call
	    // locationUpdated.
	    if (locationProvider != null) {
		locationProvider.setLocationListener(null, -1, -1, -1);
	    }
	    idleStopped = false;
	    locationProvider = LocationProvider.getInstance(null);
	    // A timeout and maximum age of -1 ask the provider for its defaults.
	    locationProvider.setLocationListener(this, LOCATION_INTERVAL, -1, -1);
	} catch (LocationException e) {
	    ErrorLog.error("findMe(): " + e.getMessage());
	    mapCanvas.hidePopup();
	} catch (SecurityException e) {
	    mapCanvas.hidePopup();
	    showPermissionsMissing();
	}
    }

    public final void locationUpdated(LocationProvider provider, Location location) {
	// Invalid locations are ignored, keeping the previous fix and gpsFixStatus.
	if (!location.isValid()) {
	    return;
	}
	QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
	GeoCircle position;
	// A satellite fix gets radius 0 (street zoom). Any other fix uses its horizontal accuracy,
	// truncated to whole metres; for example, 3000 m gives zoom 12 in FindMeTest.
	if ((location.getLocationMethod() & Location.MTE_SATELLITE) != 0) {
	    gpsFixStatus = 1;
	    position = new GeoCircle(coordinates.getLatitude(), coordinates.getLongitude(), 0);
	} else {
	    gpsFixStatus = 2;
	    position = new GeoCircle(coordinates.getLatitude(), coordinates.getLongitude(),
		    (int)coordinates.getHorizontalAccuracy());
	}
	AddressInfo address = location.getAddressInfo();
	if (address != null && address.getField(AddressInfo.CITY) != null) {
	    city = address.getField(AddressInfo.CITY);
	}
	// When findingLocation is false, the map keeps its place; MapRulesTest checks this.
	mapCanvas.setLocation(position, findingLocation);
	mapCanvas.hidePopup();
    }

    public final void providerStateChanged(LocationProvider provider, int newState) {
	// Only a non-available state changes the status; becoming available waits for a satellite fix.
	if (newState != LocationProvider.AVAILABLE) {
	    gpsFixStatus = 2;
	}
    }

    public final void onMapMoved() {
	findingLocation = false;
    }

    public final void onIdleTimeout() {
	// The provider is kept rather than dropped, so onUserActivity can register on it again.
	if (locationProvider != null && !idleStopped) {
	    idleStopped = true;
	    locationProvider.setLocationListener(null, -1, -1, -1);
	}
    }

    public final void onUserActivity() {
	// idleStopped is set only when locationProvider is non-null, so the call below cannot meet a
	// null provider.
	if (idleStopped) {
	    idleStopped = false;
	    locationProvider.setLocationListener(this, LOCATION_INTERVAL, -1, -1);
	}
    }

    public final void permissionsAcknowledged() {
	goBack();
    }

    public final void exit() {
	// Shows only the closing splash; ExitTest shows the MIDlet ends after it, through
	// splashFinished.
	show(new SplashScreen(2000));
    }

    public final void splashFinished() {
	midlet.exitApp();
    }

    /**
     * Saves the map's state for the next start and stops the timers and location updates.
     */
    public final void shutdown() {
	// Needs mapCanvas, so it must come after showMainMenu.
	saveState(mapCanvas.captureState());
	mapCanvas.stopTimers();
	if (locationProvider != null) {
	    locationProvider.setLocationListener(null, -1, -1, -1);
	}
    }

    private void showPermissionsMissing() {
	show(new PermissionsMissingForm(Messages.get("Permissions.Title")));
    }

    private Sample loadState() {
	// Stays null on an empty store or any error.
	Sample state = null;
	try {
	    RecordStore store = RecordStore.openRecordStore(STATE_STORE, true);
	    if (store.getNumRecords() > 0) {
		// Reads record 1 as two doubles and an int, in the same order that saveState writes them.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		state = new Sample();
		state.startLatitude = in.readDouble();
		state.startLongitude = in.readDouble();
		state.precision = in.readInt();
	    }
	    store.closeRecordStore();
	} catch (Exception e) {
	    ErrorLog.error("loadState(): " + e.getMessage());
	}
	return state;
    }

    private void saveState(Sample state) {
	try {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    DataOutputStream out = new DataOutputStream(bytes);
	    out.writeDouble(state.startLatitude);
	    out.writeDouble(state.startLongitude);
	    out.writeInt(state.precision);
	    byte[] data = bytes.toByteArray();
	    RecordStore store = RecordStore.openRecordStore(STATE_STORE, true);
	    // Overwrites record 1 when it exists; otherwise adds the store's first record.
	    if (store.getNumRecords() > 0) {
		store.setRecord(1, data, 0, data.length);
	    } else {
		store.addRecord(data, 0, data.length);
	    }
	    store.closeRecordStore();
	} catch (Exception e) {
	    ErrorLog.error("saveState(): " + e.getMessage());
	}
    }

    /**
     * Sends one SMS through the messaging API, then tells the user on the map.
     */
    final class SmsTask extends Thread {

	private final String to;
	private final String text;

	SmsTask(String to, String text) {
	    this.to = to;
	    this.text = text;
	}

	public final void run() {
	    try {
		// Runs off the UI thread because sending blocks and may prompt for permission.
		MessageConnection conn = (MessageConnection)Connector.open("sms://" + to);
		TextMessage message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText(text);
		conn.send(message);
		conn.close();
		mapCanvas.showPopup(Messages.get("Popup.Sent"), true);
	    } catch (IOException e) {
		// Send failures raise an alert, and a refused permission shows the permissions form.
		showAlert(Messages.get("Message.Send.Failed"));
	    } catch (SecurityException e) {
		showPermissionsMissing();
	    }
	}
    }

    /**
     * Posts the text to the search service and lists the places it answers, one a line:
     * lat|lon|name|address|phone|website|email.
     */
    final class SearchTask extends Thread {

	private final String text;

	SearchTask(String text) {
	    this.text = text;
	}

	public final void run() {
	    Vector found = new Vector();
	    try {
		HttpConnection conn = AppUtil.post(SEARCH_URL, text);
		String answer = AppUtil.readText(conn.openInputStream());
		conn.close();
		int start = 0;
		// A last line without a newline ends at the text's end; blank lines are skipped because
		// parsePlace returns null for them.
		while (start < answer.length()) {
		    int end = answer.indexOf('\n', start);
		    if (end == -1) {
			end = answer.length();
		    }
		    Place place = parsePlace(answer.substring(start, end).trim());
		    if (place != null) {
			found.addElement(place);
		    }
		    start = end + 1;
		}
	    } catch (IOException e) {
		showAlert(Messages.get("Search.Failed"));
		return;
	    }
	    places = found;
	    // No places gives the search form again, with the not-found text.
	    if (found.isEmpty()) {
		show(new SearchForm(Messages.get("Menu.Search"), Messages.get("Search.NotFound")));
		return;
	    }
	    SelectionList list = new SelectionList(Messages.get("Search.Results"), List.IMPLICIT);
	    for (int i = 0; i < found.size(); i++) {
		list.append(((Place)found.elementAt(i)).name, null);
	    }
	    show(list);
	}

	private Place parsePlace(String line) {
	    String[] fields = new String[7];
	    int start = 0;
	    // The seventh field takes the rest of the line, pipes included. A line with fewer fields
	    // returns null once start passes its end; for example, "1|2|a|b|c|d" fails at the seventh
	    // field, while "1|2|a|b|c|d|" gives an empty email.
	    for (int i = 0; i < 7; i++) {
		int end = line.indexOf('|', start);
		if (end == -1 || i == 6) {
		    end = line.length();
		}
		if (start > line.length()) {
		    return null;
		}
		fields[i] = line.substring(start, end);
		start = end + 1;
	    }
	    Place place = new Place();
	    try {
		place.latitude = Double.parseDouble(fields[0]);
		place.longitude = Double.parseDouble(fields[1]);
	    } catch (NumberFormatException e) {
		return null;
	    }
	    place.name = fields[2];
	    place.address = fields[3];
	    place.phone = fields[4];
	    place.website = fields[5];
	    place.email = fields[6];
	    return place;
	}
    }
}
