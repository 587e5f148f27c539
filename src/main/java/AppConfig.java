/**
 * Start-up settings handed to the controller and the downloader.
 */
public final class AppConfig {

	/**
	 * Sent as the m parameter of a secure POST (AppController.getBaseUrl). None is configured,
	 * and queuePost never sends a secure POST.
	 */
	String baseUrl = null;

	public AppConfig() {
	}
}
