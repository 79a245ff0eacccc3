package com.elnono.sms.util.i18n;

import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.ErrorLog;

import java.util.Hashtable;

/**
 * Localized texts, read from the UTF-8 resource /i18n/[locale].txt, one key=value a line; "\n" in
 * a value is a line break.
 */
public final class Messages {

    private static Hashtable texts = new Hashtable();

    public static void setLocale(String locale) {
	Hashtable table = new Hashtable();
	try {
	    String content = AppUtil.readText(Messages.class.getResourceAsStream("/i18n/" + locale + ".txt"));
	    int start = 0;
	    while (start < content.length()) {
		int end = content.indexOf('\n', start);
		if (end == -1) end = content.length();
		String line = content.substring(start, end).trim();
		start = end + 1;
		int eq = line.indexOf('=');
		if (line.startsWith("#") || eq < 1) continue;
		table.put(line.substring(0, eq).trim(), AppUtil.replace(line.substring(eq + 1).trim(), "\\n", "\n"));
	    }
	} catch (Exception e) {
	    ErrorLog.error("Messages.setLocale(" + locale + "): " + e.getMessage());
	}
	texts = table;
    }

    /**
     * The text of key, or the key itself when the resource lacks it.
     */
    public static String get(String key) {
	String text = (String)texts.get(key);
	return (text == null) ? key : text;
    }
}
