package com.elnono.sms.util;

/**
 * Writes the application's log lines to the console: log for traces, error for failures.
 */
public final class ErrorLog {

    public static void log(String message) {
	System.out.println(message);
    }

    public static void error(String message) {
	System.err.println("ERROR: " + message);
    }
}
