/*
 * Starts the MIDlet once for the whole JVM inside MicroEmulator's headless host and gives the
 * tests ways to reach its screens. start() sets the system properties that the app's connections
 * read, sends HTTP to the local VendorServer through the proxy settings, and waits for the map.
 * backToMap() then returns to the map before each test. Every wait goes through waitUntil, which
 * polls every 50 ms and fails after ten seconds, naming the current screen.
 */
package com.elnono.sms;

import static org.junit.Assert.fail;

import com.elnono.sms.app.AppController;
import com.elnono.sms.map.MapCanvas;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import vendor.VendorServer;

/**
 * Base of the tests: starts the MIDlet once per JVM in MicroEmulator's Headless host, with the
 * vendor stand-in server on a free port reached through the proxy setting; each test begins on
 * the map. Its helpers look at the MIDlet's screens.
 */
public abstract class Phone {

    /**
     * Temporary files that the SMS connection and the mail endpoint append to; set by start().
     */
    public static File smsOutbox;
    public static File mailOutbox;

    protected MapCanvas map;

    @BeforeClass
    public static void startPhone() throws IOException {
	start();
    }

    @Before
    public void backToMap() {
	AppController.instance.goBack();
	map = waitFor(MapCanvas.class);
    }

    public static synchronized void start() throws IOException {
	// An existing controller instance shows the app is already running, so later test classes
	// reuse it. synchronized keeps two callers from starting it twice.
	if (AppController.instance != null) {
	    return;
	}
	smsOutbox = File.createTempFile("sms", ".txt");
	mailOutbox = File.createTempFile("mail", ".txt");
	System.setProperty("places", "stubs/places.txt");
	System.setProperty("mail.outbox", mailOutbox.getPath());
	System.setProperty("sms.outbox", smsOutbox.getPath());
	System.setProperty("microedition.location.version", "1.0");
	System.setProperty("http.proxyHost", "localhost");
	// Port 0 lets the server take any free port, which then becomes the proxy port.
	System.setProperty("http.proxyPort", "" + VendorServer.start(0).getAddress().getPort());
	// The system class loader makes the MIDlet's classes the same ones the tests load, so
	// AppController.instance read here is the running app's.
	Headless.main(new String[] {"--appclassloader", "system", SmsWithLocation.class.getName()});
	waitFor(MapCanvas.class);
    }

    public static Displayable current() {
	return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public static <T> T waitFor(Class<T> screen) {
	waitUntil(() -> screen.isInstance(current()), "screen " + screen.getSimpleName());
	return screen.cast(current());
    }

    public static void waitUntil(BooleanSupplier condition, String what) {
	long end = System.currentTimeMillis() + 10000;
	while (!condition.getAsBoolean()) {
	    if (System.currentTimeMillis() > end) {
		fail("timed out waiting for " + what + "; current: " + current());
	    }
	    try {
		Thread.sleep(50);
	    } catch (InterruptedException e) {
		throw new RuntimeException(e);
	    }
	}
    }

    /** The command with this label on the screen, as its menu offers it (a popup hides them). */
    public static Command command(Displayable screen, String label) throws Exception {
	Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
	getCommands.setAccessible(true);
	// A screen can become current before its commands are added, so this waits for at least one.
	waitUntil(() -> {
	    try {
		return !((Vector)getCommands.invoke(screen)).isEmpty();
	    } catch (ReflectiveOperationException e) {
		throw new RuntimeException(e);
	    }
	}, "commands");
	return find((Vector)getCommands.invoke(screen), label);
    }

    /** The command with this label on the item. */
    public static Command command(Item item, String label) throws Exception {
	Field commands = Item.class.getDeclaredField("commands");
	commands.setAccessible(true);
	return find((Vector)commands.get(item), label);
    }

    /**
     * Returns the first command whose label equals the text exactly, or throws an AssertionError,
     * so a missing menu entry fails the test.
     */
    private static Command find(Vector commands, String label) {
	for (int i = 0; i < commands.size(); i++) {
	    Command command = (Command)commands.elementAt(i);
	    if (command.getLabel().equals(label)) {
		return command;
	    }
	}
	throw new AssertionError("no command " + label + " in " + commands.size());
    }
}
