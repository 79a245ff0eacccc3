package com.elnono.sms.util.mail;

import com.elnono.sms.util.AppUtil;
import com.elnono.sms.util.ErrorLog;

import javax.microedition.io.HttpConnection;

/**
 * Sends an e-mail through the vendor's mail service. The body is "to\nsubject\ntext" in UTF-8,
 * posted off the caller's thread.
 */
public final class MailSender {

    private static final String MAIL_URL = "http://get.vendor.example/mail";

    private static MailSender instance;

    public static synchronized MailSender getInstance() {
	if (instance == null) {
	    instance = new MailSender();
	}
	return instance;
    }

    /**
     * The text must hold no line break of its own; ShareForm sends them as backslash and n.
     */
    public final void send(String to, String subject, String text) {
	new SendTask(to + "\n" + subject + "\n" + text).start();
    }

    final class SendTask extends Thread {

	private final String body;

	SendTask(String body) {
	    this.body = body;
	}

	public final void run() {
	    try {
		HttpConnection conn = AppUtil.post(MAIL_URL, body);
		ErrorLog.log("Mail sent: " + conn.getResponseCode());
		conn.close();
	    } catch (Exception e) {
		ErrorLog.error("MailSender.send(): " + e.getMessage());
	    }
	}
    }
}
