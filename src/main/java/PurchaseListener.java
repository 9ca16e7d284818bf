/**
 * Callback that SmsSender invokes on its own thread after a message is sent.
 */
public interface PurchaseListener {
	public abstract void onSmsSent();
}
