/*
 * Stand-in for the phone's SMS sending (JSR-120), hooked into MicroEmulator, which opens
 * "sms://<number>" through org.microemu.cldc.sms.Connection. Sending prints the message and
 * appends it to the file named by the system property sms.outbox; sms.denied=true refuses the
 * permission with a SecurityException.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
	if (Boolean.getBoolean("sms.denied")) {
	    throw new SecurityException("SMS permission refused");
	}
	Connection conn = new Connection();
	conn.number = name.substring("sms://".length());
	return conn;
    }

    public Message newMessage(String type) {
	return new Text();
    }

    public void send(Message message) throws IOException {
	String text = ((Text)message).text;
	System.out.println("SMS to " + number + ": " + text);
	String outbox = System.getProperty("sms.outbox");
	if (outbox != null) {
	    try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8")) {
		out.write(number + "\n" + text + "\n\n");
	    }
	}
    }

    public void close() {
    }

    static final class Text implements TextMessage {

	String text = "";

	public void setPayloadText(String text) {
	    this.text = text;
	}
    }
}
