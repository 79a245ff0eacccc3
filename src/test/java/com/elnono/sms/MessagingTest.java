/*
 * Drives the messaging screens of the one running app through their commands, as a user would. The
 * results are checked where the SMS connection and the mail endpoint write them, in the temporary
 * outbox files that Phone sets up. Sending completes on its own time, so results are polled with
 * Phone.waitUntil, which fails the test after ten seconds.
 */
package com.elnono.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnono.sms.app.AppController;
import com.elnono.sms.map.LocationForm;
import com.elnono.sms.map.MapCanvas;
import com.elnono.sms.map.MessageForm;
import com.elnono.sms.map.PermissionsMissingForm;
import com.elnono.sms.map.ShareForm;
import com.elnono.sms.util.i18n.Messages;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs: location message options, compose and send an SMS, share by e-mail; a refused SMS. */
public class MessagingTest extends Phone {


    private static String read(java.io.File file) throws Exception {
	return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Item 1 of the message form is taken as the recipient field. The send command belongs to that
     * item, so it is looked up among the item's commands and dispatched with the item as its
     * source.
     */
    private static void send(MessageForm form, String to) throws Exception {
	TextField recipient = (TextField)form.get(1);
	recipient.setString(to);
	form.commandAction(Phone.command(recipient, Messages.get("Menu.Send.SMS")), recipient);
    }

    @Test
    public void locationOptionsShapeTheComposedMessage() throws Exception {
	map.commandAction(Phone.command(map, Messages.get("Menu.Location.Message")), map);
	LocationForm options = Phone.waitFor(LocationForm.class);
	((ChoiceGroup)options.get(1)).setSelectedIndex(2, true);
	((ChoiceGroup)options.get(3)).setSelectedIndex(1, false);
	options.commandAction(Phone.command(options, Messages.get("Common.Button.Compose.SMS")), options);
	String text = ((StringItem)Phone.waitFor(MessageForm.class).get(3)).getText();
	assertEquals(Messages.get("Location.Label.Option.DinnerHere") + " get.vendor.example Location map \n", text);
	// Sets the location options back, because the app and its options outlive this test and later
	// tests compose their messages with them.
	AppController.instance.applyLocationOptions(0, true, true, false);
    }

    @Test
    public void smsReachesTheOutboxWithTheMapPosition() throws Exception {
	map.keyPressed(Canvas.KEY_NUM0);
	MessageForm form = Phone.waitFor(MessageForm.class);
	String text = ((StringItem)form.get(3)).getText();
	// The composed text is expected to end with the map's position in parentheses.
	assertTrue(text, text.endsWith("(0.0,0.0)"));
	send(form, "11987654321");
	Phone.waitUntil(() -> {
	    try {
		// The connection appends each message as number, newline, text, newline and a blank line,
		// so this match ties the text to this recipient.
		return read(Phone.smsOutbox).contains("11987654321\n" + text + "\n");
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    }
	}, "the SMS in the outbox");
    }

    @Test
    public void emptyRecipientShowsAnAlertAndSendsNothing() throws Exception {
	// The outbox length before and after shows whether anything was appended; it is compared once
	// the alert is up.
	long before = Phone.smsOutbox.length();
	map.commandAction(Phone.command(map, Messages.get("Menu.ComposeSMS")), map);
	send(Phone.waitFor(MessageForm.class), "");
	assertEquals(Messages.get("Message.To.Missing"), Phone.waitFor(Alert.class).getString());
	assertEquals(before, Phone.smsOutbox.length());
    }

    @Test
    public void shareByEmailReachesTheMailService() throws Exception {
	map.commandAction(Phone.command(map, Messages.get("Menu.Share.Friend")), map);
	ShareForm form = Phone.waitFor(ShareForm.class);
	form.commandAction(Phone.command(form, Messages.get("Common.Button.Ok")), form);
	// The recipient field is fetched only after OK, from item 2 of the form as it stands then.
	TextField recipient = (TextField)form.get(2);
	recipient.setString("ana@example.com");
	form.commandAction(Phone.command(recipient, Messages.get("Menu.Send.SMS")), recipient);
	// The mail endpoint writes a To line, a Subject line, a blank line, then the text with escaped
	// \n sequences turned back into line breaks. The expected text therefore keeps its real line
	// breaks.
	String mail = "To: ana@example.com\nSubject: " + Messages.get("Share.By.Email.Subject") + "\n\n"
		+ Messages.get("Share.By.Email.Text") + "\n";
	Phone.waitUntil(() -> {
	    try {
		return read(Phone.mailOutbox).contains(mail);
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    }
	}, "the mail");
    }

    @Test
    public void refusedSmsShowsThePermissionsForm() throws Exception {
	// With this property, opening the SMS connection throws a SecurityException. It is cleared in
	// finally so that later tests can send again.
	System.setProperty("sms.denied", "true");
	try {
	    AppController.instance.sendSms("11987654321", "hi");
	    PermissionsMissingForm form = Phone.waitFor(PermissionsMissingForm.class);
	    form.commandAction(Phone.command(form, Messages.get("Common.Button.Ok")), form);
	    Phone.waitFor(MapCanvas.class);
	    assertFalse(read(Phone.smsOutbox).contains("hi\n"));
	} finally {
	    System.clearProperty("sms.denied");
	}
    }
}
