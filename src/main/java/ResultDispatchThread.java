/**
 * Delivers the component's left command to its item listener on a separate thread.
 */
final class ResultDispatchThread extends Thread {
	private final UiComponent component;

	ResultDispatchThread(final AppContext app, UiComponent component) {
		this.component = component;
	}

	public final void run() {
		component.itemListener.dismiss(component.leftCommand, component);
	}
}
