import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	private MessageConnection connection;
	private TextMessage textMessage = null;
	private PurchaseListener listener;

	private String message;
	private String address;

	public SmsSender(String message, String address,
			PurchaseListener purchaseListener) {
		this.listener = purchaseListener;

		this.message = message;
		this.address = address;
	}

	public final void run() {
		try {
			this.connection = (MessageConnection) Connector.open("sms://"
					+ this.address);
			this.textMessage = (TextMessage) this.connection
					.newMessage(MessageConnection.TEXT_MESSAGE);

			this.textMessage.setPayloadText(this.message);

			this.connection.send(this.textMessage);
			// The listener is called only after send returns without an exception, and a null
			// listener, as with score messages, is skipped.
			if (listener != null) {
				listener.onSmsSent();
			}
			this.connection.close();
		} catch (Exception ex) {
		} finally {
			// The connection is closed whenever open succeeded, including after a failed send, and
			// an IOException from close is ignored.
			try {
				if (this.connection != null) {
					this.connection.close();
				}
			} catch (IOException ex1) {
				// Do nothing
			}
		}
	}
}
