import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** With the server gone, a request ends in "Network error." instead of a hang. */
public class NetworkErrorTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void serverStoppedShowsNetworkError() throws Exception {
		signedIn();
		noticeShows(LocaleStrings.ready);
		final Feed latest = LocalFolder.localLatest;
		waitFor("the latest entries", new Callable<Object>() {
			public Object call() {
				return latest.items.size() == 5;
			}
		});
		server.stop(0);
		// "Get more..." below the last entry: the error shows and the bar stays to try again.
		choose(LocaleStrings.readLatest);
		for (int i = 0; i < 5; i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		noticeShows("Network error.");
		assertFalse(latest.hideActions);
		tap(app().width - 2, 2); // the corner marker: back to the main menu
		choose("Feeds");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE); // the action bar: the RSS menu
		assertSame(app().view.rssMenu, top());
		choose("News");
		noticeShows("Network error.");
		assertTrue(top() instanceof LocalFolder);
		assertEquals(0, ((LocalFolder) top()).items.size());
	}
}
