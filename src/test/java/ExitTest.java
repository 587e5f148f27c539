/*
 * Signs in, keeps the live FeedStore, chooses Exit and polls until MicroEmulator holds no context
 * for the MIDlet. It then checks the app's state and reads the stored record back, comparing
 * credentials and subscription keys with the live store.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu ends the MIDlet; the settings the next start reads are stored. */
public class ExitTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void exitEndsTheMidletAndKeepsTheSettings() throws Exception {
		signedIn();
		FeedStore store = app().view.store;
		choose("Exit");
		waitFor("the MIDlet to be destroyed", new Callable<Object>() {
			public Object call() {
				// A false result counts as not yet for waitFor, so polling goes on until the
				// context is gone.
				return MIDletBridge.getMIDletContext(midlet) == null;
			}
		});
		assertEquals(4, app().getState());
		FeedStore next = stored();
		assertEquals(store.email, next.email);
		assertEquals(store.password, next.password);
		assertEquals("[world, tech]", next.keys.toString());
	}
}
