import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Software update: the server's notice shows, and View hands its address to the phone's browser. */
public class UpdateTest extends ReaderHarness {

	/** What MicroEmulator was asked to show; Headless reports a platformRequest there. */
	static final Vector<String> told = new Vector<String>();

	@BeforeClass
	public static void startReader() throws Exception {
		System.setProperty("feedserver.update.revision", "2"); // sign-in opens the update screen
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				told.add(text);
			}
		});
		start();
	}

	@Test
	public void noticeShowsAndViewOpensTheAddress() throws Exception {
		final String url = "http://feeds.example/pages/update.html";
		final FeedLoader update = (FeedLoader) waitFor("the update screen", new Callable<Object>() {
			public Object call() throws Exception {
				return top() instanceof FeedLoader ? top() : null;
			}
		});
		assertEquals("Reader 1.1 is out: quicker feeds and a new page browser.", ((StringItem) update.get(0)).getText());
		command(update, "viewCommand");
		waitFor("the browser request", new Callable<Object>() {
			public Object call() {
				return told.toString().indexOf("following URL: " + url) >= 0;
			}
		});
		MenuScreen menu = app().view.mainMenu;
		assertSame(menu, top());
		// The Update item of the main menu shows the same screen again.
		choose("Update");
		assertSame(update, top());
	}
}
