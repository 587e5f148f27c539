import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, sign-up and sign-in against the feed server stand-in. */
public class StartTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	/** The colour at the middle of the sign-in screen as it paints itself. */
	static int splashCentre() throws Exception {
		final int[] px = new int[1];
		ui(new Runnable() {
			public void run() {
				try {
					Image im = Image.createImage(app().width, app().height);
					app().view.paint(im.getGraphics());
					im.getRGB(px, 0, 1, app().width / 2, app().height / 2, 1, 1);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return px[0] & 0xFFFFFF;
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
		FeedStore session = app().view.session;
		FeedStore next = stored();
		assertEquals(session.email, next.email);
		assertEquals(session.accountId, next.accountId);
		assertEquals(session.secret, next.secret);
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
		assertTrue(menu.rssItem.items.size() == 2 && LocalFolder.localLatest.holder == menu);
		// The server's logo (green, 3/4 of the screen wide) is fetched once, kept in record 2
		// with its key in record 1, and shown on the sign-in screen.
		byte[] png = (byte[]) waitFor("the logo in record 2", new Callable<Object>() {
			public Object call() throws Exception {
				RecordStore rs = RecordStore.openRecordStore("reader1", false);
				byte[] b = rs.getNumRecords() >= 2 ? rs.getRecord(2) : null;
				rs.closeRecordStore();
				return b;
			}
		});
		assertEquals(app().width * 3 / 4, Image.createImage(png, 0, png.length).getWidth());
		assertEquals("logo1", stored().lastAuthKey);
		assertEquals(0x228B22, splashCentre());
	}
}
