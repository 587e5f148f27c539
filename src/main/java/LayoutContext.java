/**
 * The result of one page load: its root, where a meta refresh leads, and whether it was cancelled.
 */
final class LayoutContext {
	/** The address the page came from; links are resolved against it. */
	final String baseUrl;
	private LayoutContainer root;
	private String refreshUrl;
	private int refreshDelay;
	private byte status;
	private boolean cancelled;

	LayoutContext(String url) {
		baseUrl = url;
	}

	LayoutContainer getRootComponent() {
		return root;
	}

	void setRootComponent(LayoutContainer root) {
		this.root = root;
	}

	/** The meta-refresh target, null when the page asks for none. */
	String getRefreshUrl() {
		return refreshUrl;
	}

	/** Seconds to wait before the refresh. */
	int getRefreshDelay() {
		return refreshDelay;
	}

	void setRefresh(int delay, String url) {
		refreshDelay = delay;
		refreshUrl = url;
	}

	boolean isCancelled() {
		return cancelled;
	}

	void cancel() {
		cancelled = true;
	}

	void setStatus(byte status) {
		this.status = status;
	}

	/** Makes the page a single message. */
	void setErrorMessage(String message) {
		int w = AppContext.getInstance().getWidth();
		MessageLabel label = new MessageLabel(message, w - 8);
		label.setFont(AppContext.getTheme().getFont("font"));
		label.setX(4);
		label.setY(4);
		label.validate();
		root = new LayoutContainer();
		root.addChild(label);
		root.setFixedSize(w, label.getFixedSize()[1] + 8);
	}
}
