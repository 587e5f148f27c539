/*
 * Stand-in for the phone's SMS radio. MicroEmulator opens a "sms://<number>" address through the
 * class org.microemu.cldc.sms.Connection; microemu-jsr-120's own class of that name does nothing
 * (open returns null), so this one must come before that jar on the class path. It takes each
 * TextMessage sent and writes where it went and what it said to standard output and, when the
 * system property sms.outbox names a file, appends it there as well:
 *   SMS to <address>
 *   <text>
 *   (a blank line)
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

@SuppressWarnings("deprecation") // ClosedConnection: the interface microemu-jsr-120's class implements
public class Connection implements MessageConnection, ClosedConnection {

	private String address;

	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection c = new Connection();
		c.address = name;
		return c;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text t = new Text();
		t.setAddress(address);
		return t;
	}

	public int numberOfSegments(Message msg) {
		String text = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : null;
		return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
	}

	public Message receive() throws IOException {
		throw new IOException("this radio only sends");
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("only text messages");
		}
		String to = msg.getAddress() != null ? msg.getAddress() : address;
		if (to == null || !to.startsWith("sms://") || to.length() <= "sms://".length()) {
			throw new IllegalArgumentException("no address: " + to);
		}
		String text = ((TextMessage) msg).getPayloadText();
		String record = "SMS to " + to + "\n" + (text == null ? "" : text) + "\n\n";
		System.out.print(record);
		System.out.flush();
		String outbox = System.getProperty("sms.outbox");
		if (outbox != null && outbox.length() > 0) {
			synchronized (Connection.class) {
				try (OutputStream out = new FileOutputStream(outbox, true)) {
					out.write(record.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}

	public void setMessageListener(MessageListener listener) throws IOException {
	}

	public void close() throws IOException {
		closed = true;
	}

	/** A text message: address, text and the time it was made. */
	static class Text implements TextMessage {
		private String address;
		private String text;
		private final Date time = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return time;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
