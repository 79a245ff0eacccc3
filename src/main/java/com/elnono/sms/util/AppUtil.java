package com.elnono.sms.util;

import com.elnono.sms.util.i18n.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Application facts (version, platform, locale) gathered once, and string and stream helpers
 * missing from CLDC.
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
		String descriptor = readText(is);
		int start = descriptor.indexOf("MIDlet-Version:");
		if (start != -1) {
		    int end = descriptor.indexOf('\n', start);
		    if (end == -1) end = descriptor.length();
		    version = descriptor.substring(start + "MIDlet-Version:".length(), end).trim();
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
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream is) throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	byte[] buf = new byte[1024];
	int len;
	while ((len = is.read(buf)) != -1) {
	    bytes.write(buf, 0, len);
	}
	is.close();
	return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * Posts the text as UTF-8 to the url; the caller reads the answer and closes the connection.
     */
    public static HttpConnection post(String url, String text) throws IOException {
	byte[] data = text.getBytes("UTF-8");
	HttpConnection conn = (HttpConnection)Connector.open(url);
	conn.setRequestMethod(HttpConnection.POST);
	conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
	conn.setRequestProperty("Content-Length", String.valueOf(data.length));
	OutputStream os = conn.openOutputStream();
	os.write(data);
	os.close();
	return conn;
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
