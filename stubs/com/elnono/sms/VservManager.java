/*
 * Stand-in for the Vserv ad SDK (not available here): it shows no ad. At the start it lets the
 * MIDlet go on to its main app, at the end it destroys the MIDlet.
 */
package com.elnono.sms;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    /** Set once the start ad is over; the MIDlet's startApp then starts the main app. */
    public static boolean startMainApp = false;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
	this.midlet = midlet;
    }

    public void showAtStart() {
	startMainApp = true;
	((SmsWithLocation)midlet).startApp();
    }

    public void showAtEnd() {
	midlet.notifyDestroyed();
    }
}
