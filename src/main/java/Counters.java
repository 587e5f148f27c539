/**
 * Usage statistics kept by the controller. Times are in milliseconds.
 */
final class Counters {

	int invalidCount;

	int advanceCount;

	int pauseCount;

	int busyCount;

	int retryCount;

	int errorCount;

	long startTime;

	long elapsed;

	long idleTime;

	long busyTime;

	long hiddenTime;

	/**
	 * Time of the last updateTimers call.
	 */
	long lastUpdate;

	/**
	 * The clock starts now, so the first interval is measured from the controller's creation.
	 */
	Counters(AppController controller) {
		startTime = System.currentTimeMillis();
		lastUpdate = startTime;
	}
}
