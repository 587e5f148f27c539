import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The RSS menu, reached from the feeds folder's action bar: areas and popular feeds from the server. */
public class RssMenuTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	/** From the main menu: Feeds, then the action bar below its two feeds. */
	static MediaMenu rssMenu() throws Exception {
		choose("Feeds");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertSame(app().view.rssMenu, top());
		return app().view.rssMenu;
	}

	static ItemListScreen rows(final String texts) throws Exception {
		return (ItemListScreen) waitFor("rows " + texts, new Callable<Object>() {
			public Object call() throws Exception {
				ItemListScreen s = (ItemListScreen) top();
				String t = "";
				for (int i = 0; i < s.items.size(); i++) {
					t += (i > 0 ? "|" : "") + ((MenuItem2) s.items.elementAt(i)).text;
				}
				return t.equals(texts) ? s : null;
			}
		});
	}

	@Test
	public void areasAndPopularFeedsComeFromTheServer() throws Exception {
		MenuScreen menu = signedIn();
		rssMenu();
		rows("Type address|Popular feeds|News|Tech");
		choose("Tech");
		assertEquals("Technology", ((Feed) ((MenuItem2) rows("Technology").items.elementAt(0)).content).feedTitle);
		tap(app().width - 2, 2); // back to the main menu
		assertSame(menu, top());

		rssMenu();
		choose("Popular feeds");
		rows("Sample RSS feed|Sample Atom feed|A page naming its feed");
		choose("Sample Atom feed");
		AddFeedForm form = app().view.addFeedForm;
		assertSame(form, top());
		assertEquals("http://feeds.example/feeds/sample.atom", form.urlField.getString());
	}
}
