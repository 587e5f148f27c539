/**
 * On its own thread, passes the component's right command and the component to its listener's
 * dismiss.
 */
final class ErrorDispatchThread extends Thread {
	private final UiComponent component;

	ErrorDispatchThread(AppContext app, UiComponent component) {
		this.component = component;
	}

	public final void run() {
		component.itemListener.dismiss(component.rightCommand, component);
	}
}
