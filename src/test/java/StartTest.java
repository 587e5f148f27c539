import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, sign-up and sign-in against the feed server stand-in. */
public class StartTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void startShowsTheSplashAndCreatesTheStore() throws Exception {
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("reader1"));
		assertNotNull(stored());
		Field stack = AppController.class.getDeclaredField("screenStack");
		stack.setAccessible(true);
		Field views = ViewManager.class.getDeclaredField("views");
		views.setAccessible(true);
		assertSame(app().view, ((java.util.Vector) views.get(stack.get(app()))).elementAt(0));
		Field logo = LoginScreen.class.getDeclaredField("logo");
		logo.setAccessible(true);
		assertNotNull(logo.get(app().view));
	}

	@Test
	public void signUpSavesTheCredentialsThenSignsIn() throws Exception {
		signedIn();
		FeedStore store = app().view.store;
		FeedStore next = stored();
		assertEquals(store.email, next.email);
		assertEquals(store.accountId, next.accountId);
		assertEquals(store.secret, next.secret);
		String[] account = stateFile("accounts.txt").split("\t");
		assertEquals(Arrays.asList(account[0], account[1], account[2], account[3]),
				Arrays.asList(next.accountId, next.secret, next.email, next.password));
	}

	@Test
	public void signInBuildsTheMainMenuAndKeepsTheLogo() throws Exception {
		MenuScreen menu = signedIn();
		StringBuffer captions = new StringBuffer();
		for (int i = 0; i < menu.items.size(); i++) {
			captions.append(((MenuItem2) menu.items.elementAt(i)).text).append('|');
		}
		assertEquals("Read latest|Feeds|Recommend|Feedback|Update|Exit|", captions.toString());
		noticeShows(LocaleStrings.ready);
		assertTrue(menu.rootFolder.items.size() == 2 && LocalFolder.localLatest.menu == menu);
		// The server's logo is fetched once and kept in record 2 with its key in record 1.
		waitFor("the logo in record 2", new Callable<Object>() {
			public Object call() throws Exception {
				RecordStore rs = RecordStore.openRecordStore("reader1", false);
				byte[] b = rs.getNumRecords() >= 2 ? rs.getRecord(2) : null;
				rs.closeRecordStore();
				return b;
			}
		});
		assertEquals("logo1", stored().lastLogoKey);
	}
}
