/**
 * Delivers the component's right command to its item listener on a separate thread.
 */
final class ErrorDispatchThread extends Thread {
	private final UiComponent task;

	ErrorDispatchThread(AppContext app, UiComponent task) {
		this.task = task;
	}

	public final void run() {
		task.itemListener.dismiss(task.rightCommand, task);
	}
}
