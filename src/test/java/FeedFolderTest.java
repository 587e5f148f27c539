import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The feed folder: its feeds, Subscribe/Unsubscribe, and a feed's own screen with Back. */
public class FeedFolderTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	static String texts(ItemListScreen s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.items.size(); i++) {
			b.append(((MenuItem2) s.items.elementAt(i)).text).append(i + 1 < s.items.size() ? "|" : "");
		}
		return b.toString();
	}

	@Test
	public void folderListsTogglesAndOpensFeeds() throws Exception {
		final MenuScreen menu = signedIn();
		waitFor("the latest entries", new Callable<Object>() {
			public Object call() {
				return LocalFolder.localLatest.items.size() == 5;
			}
		});
		choose("Feeds");
		LocalFolder folder = menu.rootFolder;
		assertSame(folder, top());
		assertEquals("World news|Technology", texts(folder));
		Feed world = (Feed) ((MenuItem2) folder.items.elementAt(0)).content;
		Feed tech = (Feed) ((MenuItem2) folder.items.elementAt(1)).content;
		assertTrue(world.enabled && tech.enabled);

		// Choose the first row, step to its second token and toggle it: off, on, off.
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertFalse(world.enabled);
		assertTrue(app().view.store.keys.indexOf("world") < 0);
		press(Canvas.FIRE);
		assertTrue(world.enabled);
		assertTrue(app().view.store.keys.indexOf("world") >= 0);
		press(Canvas.FIRE);
		assertFalse(world.enabled);

		// The next row, its Read token: the feed's own screen with its own entries.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertSame(tech, top());
		assertEquals("New radio masts for the valley|Phones, tablets and watches: what sold", texts(tech));
		// Back: the corner opens the feed's menu, whose only item is Back.
		tap(app().width - 2, 2);
		assertSame(tech.menu, top());
		assertEquals(LocaleStrings.back, texts(tech.menu));
		press(Canvas.FIRE);
		assertSame(folder, top());

		// Exit from the main menu keeps the subscriptions for the next start.
		tap(app().width - 2, 2);
		assertSame(menu, top());

		// The Tech area shows the folder's own Technology feed, so a toggle there shows here and
		// refresh names each key once.
		RssMenuTest.rssMenu();
		choose("Tech");
		ItemListScreen area = RssMenuTest.rows("Technology");
		assertSame(tech, ((MenuItem2) area.items.elementAt(0)).content);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertFalse(tech.enabled);
		press(Canvas.FIRE);
		assertTrue(tech.enabled);
		assertEquals(2, LocalFolder.entries.size());
		tap(app().width - 2, 2);
		assertSame(menu, top());
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		FeedStore next = stored();
		assertEquals("[tech]", next.keys.toString());
	}
}
