import java.util.Hashtable;

/**
 * Told about the course of a page load: progress, the loaded page, or the failure.
 */
public interface ScreenLifecycle {
	public void openLink(String url, LayoutContext page);

	public void onError(String url, String method, Hashtable headers, Throwable error);

	public void onProgress(String url, byte status, int percent);
}
