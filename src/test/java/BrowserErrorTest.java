import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The page browser when the page's address cannot be reached: the proxy points at a closed port. */
public class BrowserErrorTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void anUnreachableAddressShowsTheServerErrorNotice() throws Exception {
		signedIn();
		waitFor("the latest entries", new Callable<Object>() {
			public Object call() {
				return LocalFolder.localLatest.items.size() == 5;
			}
		});
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort()); // from now on no address answers
		BrowserTest.openEntry("City library extends hours");
		noticeShows(LocaleStrings.serverError);
		BrowserTest.waitForPage(LocaleStrings.serverError + " " + BrowserTest.PAGES + "page3.html");
	}
}
