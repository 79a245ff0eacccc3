/*
 * Checks two rules: how the SMS text follows the URL and coordinate flags, and how a fix's radius
 * picks the zoom. It also checks that a fix leaves the map in place when it is not being followed.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;

import com.elnono.sms.app.AppController;
import com.elnono.sms.geo.GeoCircle;
import com.elnono.sms.geo.GeoPoint;
import com.elnono.sms.geo.Sample;
import com.elnono.sms.map.MessageForm;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Rules under the messages and Find me: the SMS text, and a fix's kind by its accuracy. */
public class MapRulesTest extends Phone {

    private static String text(String url) {
	MessageForm form = new MessageForm("t", "Aqui", url, "Recife", new GeoPoint(12.3456, 4.99951));
	// Item 3 of the form holds the composed message text.
	return ((StringItem)form.get(3)).getText();
    }

    @Test
    public void messageTextFollowsTheFlagsAndRoundsToThreeDecimals() {
	AppController controller = AppController.instance;
	controller.includeUrl = true;
	controller.includeCoordinates = true;
	// Coordinates round to three decimals: 12.3456 becomes 12.346, and 4.99951 carries over to
	// 5.0.
	assertEquals("Aqui site Location map Recife\n(12.346,5.0)", text("site"));
	// An empty URL still leaves both separating spaces.
	assertEquals("Aqui  Location map Recife\n(12.346,5.0)", text(""));
	String url = "http://get.vendor.example/map?lat=-12.971&lon=-38.501&zoom=16&view=satellite&lang=pt-BR";
	assertEquals("Aqui " + url + " Location map Recife\n(12.346,5.0)", text(url));
	controller.includeUrl = false;
	controller.includeCoordinates = false;
	// Without coordinates, the text ends with the line break alone.
	assertEquals("Aqui  Location map Recife\n", text("site"));
	controller.includeUrl = true;
	controller.includeCoordinates = true;
    }

    @Test
    public void accuracyZeroIsAGpsFixAndAnyOtherACellFix() {
	map.setLocation(new GeoCircle(-8.05, -34.9, 0), true);
	Sample gps = map.captureState();
	assertEquals(16, gps.precision);
	assertEquals(-8.05, gps.startLatitude, 0);
	// Radius 1 counts as a cell fix, but it is too small for any deeper zoom, so it gets 16.
	map.setLocation(new GeoCircle(-8.06, -34.91, 1), true);
	Sample cell = map.captureState();
	assertEquals(-8.06, cell.startLatitude, 0);
	assertEquals("a cell fix too small for the deepest zoom gets street zoom", 16, cell.precision);
	// With following off, the centre stays at the previous fix.
	map.setLocation(new GeoCircle(-9, -35, 3000), false);
	assertEquals(-8.06, map.captureState().startLatitude, 0);
    }
}
