import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Read latest: the entries of the refresh reply, unfolding one, "Get more...", what was read. */
public class ReadLatestTest extends ReaderHarness {

	static File world;

	@BeforeClass
	public static void startReader() throws Exception {
		// A copy of the server's data, so the test can publish a newer entry.
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "rss").mkdir();
		for (String f : new String[] { "server.properties", "rss/world.rss", "rss/tech.rss" }) {
			Files.copy(new File("stubs/data", f).toPath(), new File(data, f).toPath());
		}
		world = new File(data, "rss/world.rss");
		System.setProperty("feedserver.data", data.getPath());
		start();
	}

	static int count(final Feed feed, final int n) throws Exception {
		waitFor(n + " entries", new Callable<Object>() {
			public Object call() {
				return feed.items.size() == n;
			}
		});
		return n;
	}

	static MenuItem2 entry(Feed feed, int i) {
		return (MenuItem2) feed.items.elementAt(i);
	}

	@Test
	public void readLatestListsUnfoldsGetsMoreAndKeepsWhatWasRead() throws Exception {
		signedIn();
		final Feed latest = LocalFolder.localLatest;
		count(latest, 5);
		choose(LocaleStrings.readLatest);
		assertSame(latest, top());
		String[] titles = { "City library extends hours", "New radio masts for the valley",
				"Rail line gets new timetable", "Phones, tablets and watches: what sold", "Harbour reopens after storm" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], entry(latest, i).text);
		}
		// Choosing the second entry unfolds its text; it and the one above are now read (grey).
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(1, latest.selectedIndex);
		assertEquals("Four masts", entry(latest, 1).descriptionLines.elementAt(0).toString().substring(0, 10));
		assertTrue(ItemListScreen.isChecked(entry(latest, 0)) && ItemListScreen.isChecked(entry(latest, 1)));
		assertFalse(ItemListScreen.isChecked(entry(latest, 2)));

		// The server gets a newer entry; "Get more..." below the last entry asks for it.
		String rss = new String(Files.readAllBytes(world.toPath()), "UTF-8");
		Files.write(world.toPath(), rss.replaceFirst("<item>", "<item><title>Bridge opens</title><link>"
				+ "http://feeds.example/pages/page1.html</link><pubDate>Wed, 05 Mar 2025 10:00:00 +0000</pubDate>"
				+ "</item><item>").getBytes("UTF-8"));
		for (int i = 1; i < titles.length; i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		count(latest, 6);
		assertEquals("Bridge opens", entry(latest, 5).text);
		assertFalse(ItemListScreen.isChecked(entry(latest, 5)));

		// Exit from the main menu keeps what was read for the next start.
		tap(app().width - 2, 2); // the corner marker: back
		assertSame(app().view.mainMenu, top());
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		FeedStore next = stored();
		assertEquals("5", next.lastSeen.elementAt(next.keys.indexOf("world")));
		assertEquals("5", next.lastSeen.elementAt(next.keys.indexOf("tech")));
	}
}
