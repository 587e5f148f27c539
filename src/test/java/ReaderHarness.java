import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the feed server stand-in on loopback and the real Reader MIDlet in MicroEmulator
 * (headless, in this JVM), and drives it through its own canvas and screens. Surefire gives every
 * test class a JVM of its own, so each class starts one emulator.
 */
public abstract class ReaderHarness {

	static HttpServer server;
	static File state;
	static Reader midlet;

	/** Starts the server and the MIDlet; each argument is one more JAD attribute line. */
	static void start(String... jadLines) throws Exception {
		if (System.getProperty("feedserver.language.1") == null) {
			System.setProperty("feedserver.language.1", ""); // sign-up straight to sign-in
		}
		state = Files.createTempDirectory("reader").toFile();
		server = FeedServer.start(0, state);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// reader.proxyPort sends the app elsewhere, e.g. to a closed port: no server to reach.
		System.setProperty("http.proxyPort", System.getProperty("reader.proxyPort", "" + server.getAddress().getPort()));
		System.setProperty("sms.outbox", new File(state, "outbox.txt").getPath());
		File jad = new File(state, "reader.jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Reader,,Reader\nMIDlet-Name: Reader\nMIDlet-Vendor: Reader\nMIDlet-Version: 1.0\n");
		for (String line : jadLines) {
			w.write(line + "\n");
		}
		w.close();
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "Reader" });
		midlet = (Reader) waitFor("the MIDlet", new Callable<Object>() {
			public Object call() {
				return MIDletBridge.getCurrentMIDlet();
			}
		});
	}

	static AppController app() throws Exception {
		Field f = Reader.class.getDeclaredField("controller");
		f.setAccessible(true);
		return (AppController) f.get(midlet);
	}

	/** The main menu, once sign-in has built it (the RSS menu, built last, has its first item). */
	static MenuScreen signedIn() throws Exception {
		return (MenuScreen) waitFor("the main menu", new Callable<Object>() {
			public Object call() throws Exception {
				MenuScreen menu = app().view == null ? null : app().view.mainMenu;
				return menu != null && app().view.rssMenu != null && app().view.rssMenu.items.size() > 0 ? menu : null;
			}
		});
	}

	/** Runs r on the emulator's event thread, as a key or paint would, and waits for it. */
	static void ui(final Runnable r) throws Exception {
		final Object[] done = new Object[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					synchronized (done) {
						done[0] = "";
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			while (done[0] == null && System.currentTimeMillis() < end) {
				done.wait(100);
			}
		}
	}

	/** Presses and releases the key of a game action (Canvas.FIRE, UP, ...) on the app's canvas. */
	static void press(final int action) throws Exception {
		final GameCanvas canvas = app().canvas;
		final int code = canvas.getKeyCode(action);
		ui(new Runnable() {
			public void run() {
				canvas.keyPressed(code);
				canvas.keyReleased(code);
			}
		});
		Thread.sleep(150);
	}

	/** A tap at x, y: press, then release at the same place. */
	static void tap(final int x, final int y) throws Exception {
		final GameCanvas canvas = app().canvas;
		ui(new Runnable() {
			public void run() {
				canvas.pointerPressed(x, y);
				canvas.pointerReleased(x, y);
			}
		});
		Thread.sleep(150);
	}

	/** The top screen of the app's stack. */
	static ScreenHost2 top() throws Exception {
		Field f = AppController.class.getDeclaredField("screenStack");
		f.setAccessible(true);
		return ((ViewManager) f.get(app())).topView();
	}

	/** Waits up to 20 s for c to give a non-null value other than Boolean.FALSE. */
	static Object waitFor(String what, Callable<Object> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Object o = c.call();
			if (o != null && !Boolean.FALSE.equals(o)) {
				return o;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The text of the app's notice popup ("" when none was shown). */
	static String notice() throws Exception {
		Field f = AppController.class.getDeclaredField("notice");
		f.setAccessible(true);
		Object popup = f.get(app());
		if (popup == null) {
			return "";
		}
		Field l = MessagePopup.class.getDeclaredField("lines");
		l.setAccessible(true);
		StringBuffer b = new StringBuffer();
		String[] lines = (String[]) l.get(popup);
		for (int i = 0; lines != null && i < lines.length; i++) {
			b.append(lines[i] == null ? "" : lines[i]).append(i + 1 < lines.length ? " " : "");
		}
		return b.toString();
	}

	/** Waits for the notice to read text. */
	static void noticeShows(final String text) throws Exception {
		waitFor("the notice " + text, new Callable<Object>() {
			public Object call() throws Exception {
				return notice().indexOf(text) >= 0;
			}
		});
	}

	/** Reads a file of the server's state directory ("" when it is missing). */
	static String stateFile(String name) throws Exception {
		File f = new File(state, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** What the next start reads: record 1 of the record store "reader1", read as advance() reads it. */
	static FeedStore stored() throws Exception {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("reader1", false);
		RecordSerializer s = new RecordSerializer(app());
		org.junit.Assert.assertTrue(s.deserialize(rs.getRecord(1)));
		rs.closeRecordStore();
		return s.store;
	}

	/** Chooses the row captioned text on the top list screen: UP or DOWN until it has the focus, then FIRE. */
	static void choose(String text) throws Exception {
		ItemListScreen list = (ItemListScreen) waitFor("a list on top", new Callable<Object>() {
			public Object call() throws Exception {
				return top() instanceof ItemListScreen ? top() : null;
			}
		});
		int row = list.items.size();
		while (--row >= 0 && !text.equals(((MenuItem2) list.items.elementAt(row)).text)) {
		}
		for (int i = 0; i < 3 && list.selectedIndex != -1; i++) {
			press(Canvas.LEFT); // a row still chosen from before: back to moving the focus
		}
		for (int i = 0; i <= list.items.size() && list.currentIndex() != row; i++) {
			press(list.currentIndex() < row ? Canvas.DOWN : Canvas.UP);
		}
		org.junit.Assert.assertTrue("no row " + text, row >= 0 && list.currentIndex() == row);
		press(Canvas.FIRE);
	}

	/** The user picks a command of the form shown (the form's own Command in that field), on the event thread. */
	static void command(final javax.microedition.lcdui.Displayable form, String field) throws Exception {
		Field f = form.getClass().getDeclaredField(field);
		f.setAccessible(true);
		final javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) f.get(form);
		waitFor("the form on the phone's screen", new Callable<Object>() {
			public Object call() {
				return Display.getDisplay(midlet).getCurrent() == form;
			}
		});
		ui(new Runnable() {
			public void run() {
				((javax.microedition.lcdui.CommandListener) form).commandAction(c, form);
			}
		});
	}
}
