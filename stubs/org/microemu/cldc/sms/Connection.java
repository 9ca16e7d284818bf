/*
 * STAND-IN for the phone network's premium SMS, which is a billing service and can't be had here.
 * MicroEmulator's Connector opens "sms://" with this class; this copy sits ahead of
 * microemu-jsr-120 on the test and emulator classpath and never goes into the MIDlet JAR.
 * It answers unpaid: send() fails with an IOException unless a test's own call to setPaid(true)
 * has set it paid. Once paid, each sent message's number and text is kept in sent().
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private static final String SCHEME = "sms://";
	private static boolean paid = false;
	private static final List<String[]> SENT = new ArrayList<String[]>();

	private String number;

	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Each sent message as { number, text }, oldest first. */
	public static synchronized List<String[]> sent() {
		return new ArrayList<String[]>(SENT);
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.number = number(name);
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, SCHEME + number);
	}

	public Message newMessage(String type, String address) {
		// Binary messages are refused here, unlike JSR 120, where newMessage also accepts the
		// binary type.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text text = new Text();
		text.setAddress(address);
		return text;
	}

	public void send(Message message) throws IOException {
		synchronized (Connection.class) {
			if (!paid) {
				throw new IOException("premium SMS refused: not paid");
			}
			SENT.add(new String[] { number(message.getAddress()), ((TextMessage) message).getPayloadText() });
		}
	}

	/** The number of an "sms://number" address. */
	private static String number(String address) {
		return address.startsWith(SCHEME) ? address.substring(SCHEME.length()) : address;
	}

	/**
	 * Always one segment, whatever the text length, where JSR 120 counts the segments the message
	 * would need.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	/**
	 * Fails at once, where JSR 120's receive blocks until a message arrives.
	 */
	public Message receive() throws IOException {
		throw new IOException("receiving is not part of this stand-in");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("receiving is not part of this stand-in");
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String payload;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String payload) {
			this.payload = payload;
		}
	}
}
