/*
 * Checks the app's start, pause and restart, and two information screens, on the one running
 * MIDlet. A new start is made by calling showMainMenu, which puts up a fresh MapCanvas. Tests know
 * it has come by waiting for a map other than the one they began with.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elnono.sms.app.AppController;
import com.elnono.sms.geo.Sample;
import com.elnono.sms.map.AboutForm;
import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.map.PhoneInfoForm;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs: start, About, Phone info; the map's state saved for the next start. */
public class StartTest extends Phone {


    @Test
    public void startShowsTheMapWithItsMenu() throws Exception {
	// Phone.command fails when no command has the label, so these calls check the menu. "Phone
	// Info" is looked up by its literal label, not through Messages.
	Phone.command(map, Messages.get("Menu.Search"));
	Phone.command(map, Messages.get("Menu.About"));
	Phone.command(map, "Phone Info");
	Phone.command(map, Messages.get("Menu.Exit"));
	assertEquals(1, map.captureState().precision);
    }

    @Test
    public void resumeAfterAPauseKeepsTheRunningApp() throws Exception {
	AppController controller = AppController.instance;
	MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
	// Pause and then start go through MicroEmulator's MIDlet access, as the host does; the same
	// controller and screen must remain.
	access.pauseApp();
	access.startApp();
	assertSame(controller, AppController.instance);
	assertSame(map, Phone.current());
    }

    @Test
    public void mapOpensOnAPhoneThatDoesNotNameItsPlatform() {
	// clearProperty returns the old value, which is put back in finally so the other tests still
	// see the platform.
	String platform = System.clearProperty("microedition.platform");
	try {
	    AppController.instance.showMainMenu();
	} finally {
	    System.setProperty("microedition.platform", platform);
	}
	Phone.waitUntil(() -> Phone.current() instanceof MapCanvas && Phone.current() != map, "a new map");
    }

    @Test
    public void savedPositionAndZoomComeBackOnTheNextStart() {
	map.keyPressed(Canvas.KEY_NUM3);
	map.keyPressed(map.getKeyCode(Canvas.LEFT));
	map.keyPressed(map.getKeyCode(Canvas.UP));
	Sample saved = map.captureState();
	// Shutdown saves the map's position and zoom; showMainMenu then opens a new map that must read
	// them back.
	AppController.instance.shutdown();
	AppController.instance.showMainMenu();
	Phone.waitUntil(() -> Phone.current() instanceof MapCanvas && Phone.current() != map, "a new map");
	Sample restored = ((MapCanvas)Phone.current()).captureState();
	assertEquals(saved.precision, restored.precision);
	assertEquals(saved.startLatitude, restored.startLatitude, 0);
	assertEquals(saved.startLongitude, restored.startLongitude, 0);
	// A positive latitude and a negative longitude show the left and up moves took effect, so a
	// restore to zero, zero would fail here.
	assertTrue(restored.startLatitude > 0 && restored.startLongitude < 0);
    }

    @Test
    public void aboutShowsVersionAndPlatform() throws Exception {
	map.commandAction(Phone.command(map, Messages.get("Menu.About")), map);
	AboutForm about = Phone.waitFor(AboutForm.class);
	String text = ((StringItem)about.get(0)).getText();
	assertTrue(text, text.contains("1.0.0"));
	assertTrue(text, text.contains(System.getProperty("microedition.platform")));
	about.commandAction(Phone.command(about, Messages.get("Common.Button.Ok")), about);
	assertNotSame(about, Phone.waitFor(MapCanvas.class));
    }

    @Test
    public void phoneInfoListsTheDeviceFacts() throws Exception {
	map.commandAction(Phone.command(map, "Phone Info"), map);
	PhoneInfoForm info = Phone.waitFor(PhoneInfoForm.class);
	String text = ((StringItem)info.get(2)).getText();
	// Item 2 lists system properties as "name : value" lines; this one was set in Phone.start.
	assertTrue(text, text.contains("microedition.location.version : 1.0\n"));
	info.commandAction(Phone.command(info, Messages.get("Common.Button.Ok")), info);
	Phone.waitFor(MapCanvas.class);
    }
}
