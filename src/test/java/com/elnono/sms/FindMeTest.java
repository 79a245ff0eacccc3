/*
 * Drives Find me through the menu, with each fix set through a system property. It checks that a
 * GPS fix centres at zoom 16 and sets status 1, and that a cell fix zooms to fit its accuracy and
 * sets status 2. It also checks that a paused listener resumes on a key press, that panning stops
 * following, and that a refused permission shows the form and then returns to the map.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnono.sms.app.AppController;
import com.elnono.sms.geo.Sample;
import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.map.PermissionsMissingForm;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs: Find me with a GPS or a cell fix; a refused location permission. */
public class FindMeTest extends Phone {


    private void findMe(String location) throws Exception {
	// The property holds the fix to report, starting with latitude, longitude and accuracy, then
	// the fix kind.
	System.setProperty("location", location);
	map.commandAction(Phone.command(map, Messages.get("Menu.FindMe")), map);
    }

    private boolean centredOn(double latitude, double longitude) {
	Sample state = map.captureState();
	return state.startLatitude == latitude && state.startLongitude == longitude;
    }

    @Test
    public void gpsFixCentresAtStreetZoomAndFollowsUntilTheMapMoves() throws Exception {
	findMe("-23.5614,-46.6559,0,gps");
	// Zoom 16 is street level, given to a fix of radius 0.
	Phone.waitUntil(() -> centredOn(-23.5614, -46.6559) && map.captureState().precision == 16, "the GPS position");
	assertEquals(1, AppController.instance.gpsFixStatus);
	assertTrue(AppController.instance.findingLocation);

	// Pauses updates, so the new fix can arrive only after the key press below restarts them.
	AppController.instance.onIdleTimeout();
	System.setProperty("location", "-23.5874,-46.6576,0,gps");
	map.keyPressed(Canvas.KEY_NUM7);
	Phone.waitUntil(() -> centredOn(-23.5874, -46.6576), "updates resumed by a key");

	// Panning is a map move, which ends following.
	map.keyPressed(map.getKeyCode(Canvas.RIGHT));
	assertFalse(AppController.instance.findingLocation);
    }

    @Test
    public void cellFixZoomsToItsAccuracyBox() throws Exception {
	findMe("-22.9519,-43.2105,3000,cell,Rio de Janeiro");
	// a 6 km wide circle fits the 176 px screen at zoom 12 (38 m a pixel)
	Phone.waitUntil(() -> centredOn(-22.9519, -43.2105) && map.captureState().precision == 12, "the cell box");
	assertEquals(2, AppController.instance.gpsFixStatus);
    }

    @Test
    public void refusedLocationShowsThePermissionsForm() throws Exception {
	// Cleared in finally so that later tests get location access again.
	System.setProperty("location.denied", "true");
	try {
	    findMe("-23.5614,-46.6559,0,gps");
	    PermissionsMissingForm form = Phone.waitFor(PermissionsMissingForm.class);
	    form.commandAction(Phone.command(form, Messages.get("Common.Button.Ok")), form);
	    Phone.waitFor(MapCanvas.class);
	} finally {
	    System.clearProperty("location.denied");
	}
    }
}
