package com.elnono.sms.util;

import com.elnono.sms.util.i18n.Messages;

import java.io.InputStream;

/**
 * Application facts (version, platform, locale) gathered once, and string helpers missing from
 * CLDC.
 */
public final class AppUtil {

    private static String version;
    private static String platform;
    private static String locale;

    /**
     * Reads the MIDlet-Version from the suite's descriptor and the platform and locale from the
     * system properties.
     */
    public static void init() {
	if (version != null) return;
	platform = System.getProperty("microedition.platform");
	locale = System.getProperty("microedition.locale");
	version = "";
	try {
	    InputStream is = AppUtil.class.getResourceAsStream("/SmsWithLocation.jad");
	    if (is != null) {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = is.read()) != -1) sb.append((char)c);
		is.close();
		String manifest = sb.toString();
		int start = manifest.indexOf("MIDlet-Version:");
		if (start != -1) {
		    int end = manifest.indexOf('\n', start);
		    if (end == -1) end = manifest.length();
		    version = manifest.substring(start + "MIDlet-Version:".length(), end).trim();
		}
	    }
	} catch (Exception e) {
	    ErrorLog.error("AppUtil.init(): " + e.getMessage());
	}
    }

    public static String getVersion() {
	return version;
    }

    /**
     * Version, platform and locale, one a line, for the About form.
     */
    public static String getAppInfo() {
	return Messages.get("About.Version") + " " + version + "\n"
		+ Messages.get("About.Platform") + " " + platform + "\n"
		+ Messages.get("About.Locale") + " " + locale;
    }

    /**
     * Replaces every occurrence of from in text by to.
     */
    public static String replace(String text, String from, String to) {
	StringBuffer sb = new StringBuffer(text.length());
	int start = 0;
	int index;
	while ((index = text.indexOf(from, start)) != -1) {
	    sb.append(text.substring(start, index)).append(to);
	    start = index + from.length();
	}
	sb.append(text.substring(start));
	return sb.toString();
    }
}
