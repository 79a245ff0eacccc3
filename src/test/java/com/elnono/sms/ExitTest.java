package com.elnono.sms;

import static org.junit.Assert.assertNotSame;

import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.map.SplashScreen;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job: exit shows the shutdown screen, then the MIDlet is destroyed. */
public class ExitTest {

    @Test
    public void exitShowsTheShutdownScreenThenEndsTheMidlet() throws Exception {
	Phone.start();
	MIDlet midlet = MIDletBridge.getCurrentMIDlet();
	MapCanvas map = Phone.waitFor(MapCanvas.class);
	map.commandAction(Phone.command(map, Messages.get("Menu.Exit")), map);
	Phone.waitFor(SplashScreen.class);
	Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the MIDlet to end");
	assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
