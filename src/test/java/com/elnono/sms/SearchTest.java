/*
 * Searches places through the search form and the local search endpoint, and checks how the map
 * follows the chosen place. The device position comes from the location property (latitude,
 * longitude, accuracy, then gps or cell), which the location provider rereads on each report.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;

import com.elnono.sms.app.AppController;
import com.elnono.sms.geo.Sample;
import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.map.SearchForm;
import com.elnono.sms.map.SelectionList;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job: search places with the search service and centre the map on the chosen one. */
public class SearchTest extends Phone {


    /**
     * The text field is the form's second-to-last item.
     */
    private void search(SearchForm form, String text) throws Exception {
	((TextField)form.get(form.size() - 2)).setString(text);
	form.commandAction(Phone.command(form, Messages.get("Common.Button.Search")), form);
    }

    @Test
    public void matchesAreListedAndTheChosenPlaceCentresTheMap() throws Exception {
	System.setProperty("location", "-23.5614,-46.6559,3000,cell");
	map.commandAction(Phone.command(map, Messages.get("Menu.FindMe")), map);
	// Waits until the map has taken the cell position, so the search starts from it.
	Phone.waitUntil(() -> map.captureState().startLongitude == -46.6559, "the map following the position");
	map.commandAction(Phone.command(map, Messages.get("Menu.Search")), map);
	// The endpoint returns each line of the places file whose name or address field holds the
	// lowercased text.
	search(Phone.waitFor(SearchForm.class), "rio de janeiro");
	SelectionList list = Phone.waitFor(SelectionList.class);
	assertEquals(4, list.size());
	assertEquals("Pão de Açúcar", list.getString(1));
	list.setSelectedIndex(1, true);
	list.commandAction(Phone.command(list, Messages.get("Common.Button.Choose")), list);
	Sample state = Phone.waitFor(MapCanvas.class).captureState();
	assertEquals(-22.9486, state.startLatitude, 0);
	assertEquals(-43.1566, state.startLongitude, 0);
	assertEquals(16, state.precision);

	// the next position update (a GPS fix, on the key that resumes updates) leaves the place
	System.setProperty("location", "-23.5614,-46.6559,0,gps");
	// The idle timeout comes first, so the key press resumes updates. The wait on gpsFixStatus
	// shows a GPS report arrived, and the longitude must still be the chosen place's.
	AppController.instance.onIdleTimeout();
	map.keyPressed(Canvas.KEY_NUM7);
	Phone.waitUntil(() -> AppController.instance.gpsFixStatus == 1, "the position update");
	assertEquals(-43.1566, map.captureState().startLongitude, 0);
    }

    @Test
    public void noMatchShowsTheFormWithTheMessageAndCancelGoesBack() throws Exception {
	map.keyPressed(Canvas.KEY_NUM5);
	SearchForm first = Phone.waitFor(SearchForm.class);
	search(first, "xyzzy");
	// A failed search shows a new form, so the wait looks for one other than the first.
	Phone.waitUntil(() -> Phone.current() instanceof SearchForm && Phone.current() != first, "the form again");
	SearchForm again = (SearchForm)Phone.current();
	assertEquals(Messages.get("Search.NotFound"), ((StringItem)again.get(0)).getText());
	again.commandAction(Phone.command(again, Messages.get("Common.Button.Cancel")), again);
	Phone.waitFor(MapCanvas.class);
    }
}
