import java.net.ServerSocket;

import org.junit.Test;

/** Signing in with no server to reach shows "Network error." instead of a lasting "Loading...". */
public class NoServerTest extends ReaderHarness {

	@Test
	public void startWithoutServerShowsNetworkError() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("reader.proxyPort", "" + closed.getLocalPort());
		closed.close();
		start();
		noticeShows(LocaleStrings.networkError);
	}
}
