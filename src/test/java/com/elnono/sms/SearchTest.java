package com.elnono.sms;

import static org.junit.Assert.assertEquals;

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


    private void search(SearchForm form, String text) throws Exception {
	((TextField)form.get(form.size() - 2)).setString(text);
	form.commandAction(Phone.command(form, Messages.get("Common.Button.Search")), form);
    }

    @Test
    public void matchesAreListedAndTheChosenPlaceCentresTheMap() throws Exception {
	map.keyPressed(Canvas.KEY_NUM5);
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
    }

    @Test
    public void noMatchShowsTheFormWithTheMessageAndCancelGoesBack() throws Exception {
	map.commandAction(Phone.command(map, Messages.get("Menu.Search")), map);
	SearchForm first = Phone.waitFor(SearchForm.class);
	search(first, "xyzzy");
	Phone.waitUntil(() -> Phone.current() instanceof SearchForm && Phone.current() != first, "the form again");
	SearchForm again = (SearchForm)Phone.current();
	assertEquals(Messages.get("Search.NotFound"), ((StringItem)again.get(0)).getText());
	again.commandAction(Phone.command(again, Messages.get("Common.Button.Cancel")), again);
	Phone.waitFor(MapCanvas.class);
    }
}
