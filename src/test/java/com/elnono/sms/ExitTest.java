/*
 * Checks that the Exit command passes through the closing splash screen and then ends the MIDlet,
 * by comparing the current MIDlet before and after.
 */
package com.elnono.sms;

import static org.junit.Assert.assertNotSame;

import com.elnono.sms.map.SplashScreen;
import com.elnono.sms.util.i18n.Messages;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job: exit shows the shutdown screen, then the MIDlet is destroyed. */
public class ExitTest extends Phone {

    @Test
    public void exitShowsTheShutdownScreenThenEndsTheMidlet() throws Exception {
	MIDlet midlet = MIDletBridge.getCurrentMIDlet();
	map.commandAction(Phone.command(map, Messages.get("Menu.Exit")), map);
	Phone.waitFor(SplashScreen.class);
	// Waits because the MIDlet ends only after the splash has run.
	Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the MIDlet to end");
	assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
