import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Adding a feed by its address: nothing there, Atom, a page naming its RSS feed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddFeedTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	/** Types the address (null: keeps the field) and chooses Read, as the user does. */
	static void read(final AddFeedForm form, final String address) throws Exception {
		if (address != null) {
			ui(new Runnable() {
				public void run() {
					form.urlField.setString(address);
				}
			});
		}
		command(form, "readCommand");
	}

	/** Waits for the folder to show again with that many rows; returns the last row's feed. */
	static Feed added(final LocalFolder folder, final int rows) throws Exception {
		waitFor(rows + " feeds", new Callable<Object>() {
			public Object call() throws Exception {
				return folder.items.size() == rows && top() == folder;
			}
		});
		return (Feed) ((MenuItem2) folder.items.elementAt(rows - 1)).content;
	}

	static String entries(Feed feed) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < feed.items.size(); i++) {
			b.append(((MenuItem2) feed.items.elementAt(i)).text).append(i + 1 < feed.items.size() ? "|" : "");
		}
		return b.toString();
	}

	@Test
	public void aDownloadIsAnsweredOnce() throws Exception {
		signedIn();
		final StringBuffer calls = new StringBuffer();
		Callback record = new Callback() {
			public void onSuccess() {
				calls.append("success ");
			}

			public void onError(String msg) {
				calls.append("error ");
			}

			public void onMessage(String reply) {
			}

			public void onData(int code, byte[] data) {
				calls.append("data ");
			}
		};
		app().sendQuery("http://feeds.example/feeds/none.rss", record, 1);
		app().sendQuery("http://feeds.example/feeds/sample.rss", record, 1);
		waitFor("both downloads", new Callable<Object>() {
			public Object call() {
				return calls.toString().endsWith("data success ");
			}
		});
		assertEquals("error data success ", calls.toString());
	}

	@Test
	public void typedAddressesAddFeeds() throws Exception {
		final MenuScreen menu = signedIn();
		choose("Feeds");
		LocalFolder folder = menu.rootFolder;
		press(Canvas.DOWN);
		press(Canvas.DOWN); // below the last feed: the action bar
		press(Canvas.FIRE);
		assertSame(app().view.rssMenu, top());
		press(Canvas.FIRE); // "Type address"
		final AddFeedForm form = app().view.addFeedForm;
		assertSame(form, top());

		// An address that gives nothing: an alert over the form, which Back closes.
		read(form, "http://feeds.example/feeds/none.rss");
		final AlertScreen2 alert = (AlertScreen2) waitFor("the alert", new Callable<Object>() {
			public Object call() throws Exception {
				return top() instanceof AlertScreen2 ? top() : null;
			}
		});
		assertTrue(((StringItem) alert.get(0)).getText().startsWith(LocaleStrings.networkError));
		command(alert, "backCommand");
		assertSame(form, top());

		// An Atom address typed without its scheme joins the folder, subscribed, with its entries.
		read(form, "feeds.example/feeds/sample.atom");
		Feed atom = added(folder, 3);
		assertEquals("Sample Atom feed", atom.feedTitle);
		assertTrue(atom.enabled);
		assertEquals("Second Atom entry|First Atom entry", entries(atom));

		// A page that names its feed puts that address in the field; Read then adds the RSS feed.
		press(Canvas.DOWN);
		press(Canvas.DOWN); // the new row is chosen: past its tokens to the action bar
		press(Canvas.FIRE);
		assertSame(app().view.rssMenu, top());
		press(Canvas.DOWN);
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertSame(form, top());
		read(form, "http://feeds.example/pages/index.html");
		waitFor("the feed address", new Callable<Object>() {
			public Object call() {
				return form.urlField.getString().equals("http://feeds.example/feeds/sample.rss");
			}
		});
		assertSame(form, top());
		read(form, null);
		Feed rss = added(folder, 4);
		assertEquals("Sample RSS feed", rss.feedTitle);
		assertEquals("Second RSS entry|First RSS entry", entries(rss));
		press(Canvas.FIRE); // the Read token of the new row opens the feed
		assertSame(rss, top());

		// Exit keeps both, with the titles the next start rebuilds them from.
		tap(app().width - 2, 2);
		press(Canvas.FIRE); // the feed's Back
		tap(app().width - 2, 2);
		assertSame(menu, top());
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		FeedStore next = stored();
		assertEquals("Sample Atom feed", next.titles.elementAt(next.keys.indexOf("rss-url-http://feeds.example/feeds/sample.atom")));
		assertEquals("Sample RSS feed", next.titles.elementAt(next.keys.indexOf("rss-url-http://feeds.example/feeds/sample.rss")));
	}
}
