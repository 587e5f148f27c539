/**
 * Receives the outcome of one Downloader request. A POST reply arrives as onMessage and then
 * onSuccess; a binary GET arrives as onData and then onSuccess. A failed request gets onError alone.
 */
public interface Callback {

	/**
	 * The request has finished.
	 */
	void onSuccess();

	/**
	 * The request failed; msg may be null.
	 */
	void onError(String msg);

	/**
	 * The text reply of a POST.
	 */
	void onMessage(String reply);

	/**
	 * The bytes of a GET; code is the number the request was queued with.
	 */
	void onData(int code, byte[] data);
}
