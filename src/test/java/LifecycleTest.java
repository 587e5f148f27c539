/*
 * Calls the MIDlet's pause, resume and destroy through MicroEmulator's MIDletAccess while keys and
 * taps still go to the canvas. All tests share one emulator started once, so they run in name
 * order: a_ before aa_ before b_. Destroy comes last because no later test could use the MIDlet
 * after it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The platform pauses, resumes and destroys the MIDlet, as MicroEmulator's window does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest extends ReaderHarness {

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	static MIDletAccess platform() {
		return MIDletBridge.getMIDletAccess(midlet);
	}

	@Test
	public void a_pauseAndResumeInTheEntryListThenGetMoreStillFetches() throws Exception {
		signedIn();
		final Feed latest = LocalFolder.localLatest;
		waitFor("the entries", new Callable<Object>() {
			public Object call() {
				return latest.items.size() == 5;
			}
		});
		choose("Read latest");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		assertSame(latest, top());
		platform().pauseApp();
		platform().startApp();
		assertSame(latest, top());
		assertSame(app().canvas, Display.getDisplay(midlet).getCurrent());
		// The two DOWN presses moved the focus from row 0 to row 2, and the pause and resume must
		// not reset it.
		assertEquals(2, latest.currentIndex());
		// From row 2, three presses pass rows 3 and 4 of the five entries and leave the list for
		// the action bar.
		for (int i = 0; i < 3; i++) {
			press(Canvas.DOWN); // past the last entry: "Get more..."
		}
		assertEquals(-1, latest.currentIndex()); // the action bar
		press(Canvas.FIRE); // asks the server; only its reply brings the action bar back
		waitFor("the refresh reply", new Callable<Object>() {
			public Object call() {
				return !latest.hideActions;
			}
		});
	}

	@Test
	public void aa_aNoticeShownWhilePausedEndsAfterResume() throws Exception {
		signedIn();
		Field f = AppController.class.getDeclaredField("notice");
		f.setAccessible(true);
		final Object popup = f.get(app());
		final Field timer = MessagePopup.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Callable<Object> ended = new Callable<Object>() {
			public Object call() throws Exception {
				return timer.get(popup) == null;
			}
		};
		// The notice from sign-in must end first, or the final wait could pass on its timer and
		// not the one shown during the pause.
		waitFor("the notice to end", ended);
		final AppController app = app();
		platform().pauseApp();
		ui(new Runnable() {
			public void run() {
				app.showNotice(LocaleStrings.ready); // as a reply arriving during the pause does
			}
		});
		platform().startApp();
		waitFor("the notice shown in the pause to end", ended);
	}

	@Test
	public void b_platformDestroyStopsTheDownloader() throws Exception {
		signedIn();
		Field f = AppController.class.getDeclaredField("loader");
		f.setAccessible(true);
		Field w = Downloader.class.getDeclaredField("worker");
		w.setAccessible(true);
		// The worker is reached through two private fields and must be alive, or its stopping
		// would prove nothing.
		Thread worker = (Thread) w.get(f.get(app()));
		assertTrue(worker.isAlive());
		platform().destroyApp(true);
		// The join is bounded, so a worker that never stops fails the assertion rather than
		// hanging the build.
		worker.join(10000);
		assertFalse(worker.isAlive());
	}
}
