import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, sign-up and sign-in against the feed server stand-in. */
public class StartTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void signUpThenSignInBuildsTheMainMenu() throws Exception {
		MenuScreen menu = signedIn();
		assertEquals(6, menu.items.size());
		noticeShows(LocaleStrings.ready);
		FeedStore store = app().view.session;
		assertNotNull(store.accountId);
		assertTrue(stateFile("accounts.txt").indexOf(store.email) >= 0);
	}
}
