/**
 * Delivers the component's left command to its item listener on a separate thread.
 */
final class ResultDispatchThread extends Thread {
	private final UiComponent task;

	ResultDispatchThread(final AppContext app, UiComponent task) {
		this.task = task;
	}

	public final void run() {
		task.itemListener.dismiss(task.leftCommand, task);
	}
}
