import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The page browser, one emulator for the jobs in order: open an entry's link, scroll, follow links,
 * an image address, the menu's Back; then the rules of link resolution and page parsing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserTest extends ReaderHarness {
	static final String PAGES = "http://feeds.example/pages/";

	@BeforeClass
	public static void startReader() throws Exception {
		start();
	}

	@Test
	public void a_opensAnEntrysLinkAsAPage() throws Exception {
		openEntry("New radio masts for the valley"); // its link is page1
		waitForPage("Harbour reopens after storm");
		assertTrue(headerShown());
		int head = 2 * BaseScreen.boldMediumFont.getHeight(), bg = AppContext.getTheme().getColor("bg.color") & 0xFFFFFF;
		int[] px = shot();
		boolean drawn = false; // the heading's text lies under the header
		for (int i = head * app().width; i < (head + 12) * app().width; i++) drawn |= (px[i] & 0xFFFFFF) != bg;
		assertTrue(drawn);
		UiComponent heading = find("Harbour reopens");
		assertTrue(at(heading)[1] + page().pinOffset - page().getScroll() >= head);
		String text = pageText();
		assertTrue(text, text.indexOf("The old harbour opened again on Monday morning, three days after the storm closed it to every boat") >= 0);
		Vector all = leaves(page(), new Vector());
		for (int i = 0; i < all.size(); i++) { // long lines are wrapped to the screen
			UiComponent c = (UiComponent) all.elementAt(i);
			assertTrue(text(c), at(c)[0] + c.getWidth() <= app().width);
		}
		String[] bulleted = { "the north pier lights", "two floating jetties", "the fuel berth" };
		for (int i = 0; i < 3; i++) {
			UiComponent item = find(bulleted[i]), mark = beside(item);
			assertTrue(bulleted[i], mark != null && !(mark instanceof MessageLabel) && !(mark instanceof FormItem));
			assertEquals((i + 1) + ".", text(beside(find(new String[] { "ferries", "the fish", "the sailing" }[i]))));
		}
		String links = "";
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i) instanceof FormItem) {
				FormItem l = (FormItem) all.elementAt(i);
				assertTrue(l.isInteractive() && l.fgColor != AppContext.getTheme().getColor("fg.color"));
				links += l.getCaption() + "=" + target(l) + " ";
			}
		}
		assertEquals("the new timetable=" + PAGES + "page2.html the=" + PAGES + "page3.html library=" + PAGES + "page3.html a photo of the harbour="
				+ PAGES + "image.png ", links);
	}

	@Test
	public void b_scrollsByKeysAndByDragging() throws Exception {
		final HistoryEntry e = page();
		press(Canvas.DOWN); // the first link, at the page's bottom
		assertTrue(e.getScroll() > 2 * BaseScreen.boldMediumFont.getHeight());
		assertFalse(headerShown());
		for (int i = 0; i < 12 && e.getScroll() > 0; i++) press(Canvas.UP);
		assertEquals(0, e.getScroll());
		assertTrue(headerShown());
		drag(88, 150, 50);
		waitFor("the page dragged up", new Callable<Object>() {
			public Object call() throws Exception {
				return e.getScroll() > 100 && !headerShown();
			}
		});
		Thread.sleep(1000); // the fling settles
		final int before = e.getScroll();
		final GameCanvas canvas = app().canvas;
		ui(new Runnable() { // a quick flick down scrolls back up by up to a page
			public void run() {
				canvas.pointerPressed(88, 60);
				canvas.pointerDragged(88, 100);
				canvas.pointerReleased(88, 100);
			}
		});
		waitFor("the page flicked back up", new Callable<Object>() {
			public Object call() throws Exception {
				return e.getScroll() <= before - 100;
			}
		});
		drag(88, 20, 170);
		waitFor("the page dragged back to its top", new Callable<Object>() {
			public Object call() throws Exception {
				return e.getScroll() == 0 && headerShown();
			}
		});
	}

	@Test
	public void c_followsLinksByKeyAndByTap() throws Exception {
		HistoryEntry e = page();
		LayoutContainer root = (LayoutContainer) e.getChild(0);
		Vector links = root.getFocusableItems(true);
		// Down walks on from the focused link (b_ left it on the first), each link brought on screen.
		for (int i = links.indexOf(AppContext.getInstance().getFocusedItem()) + 1; i < links.size(); i++) {
			press(Canvas.DOWN);
			UiComponent link = (UiComponent) links.elementAt(i);
			assertSame(link, AppContext.getInstance().getFocusedItem());
			assertTrue(link.isFocused() && at(link)[1] + e.pinOffset - e.getScroll() >= 0 && at(link)[1] + link.getHeight() + e.pinOffset - e.getScroll() <= e.bottomY);
		}
		assertNotNull(root.focusableItems); // the first commit's traversal took the keys
		for (int i = links.size() - 2; i >= 0; i--) press(Canvas.UP);
		assertEquals(PAGES + "page2.html", target(AppContext.getInstance().getFocusedItem()));
		int scroll = e.getScroll();
		press(Canvas.UP); // at the first link the page scrolls
		assertEquals(scroll - e.lineStep, e.getScroll());
		press(Canvas.FIRE);
		waitForPage("Rail line gets new timetable");
		e = page();
		UiComponent link = find(PAGES + "refresh.html");
		for (int i = 0; i < 9 && at(link)[1] + link.getHeight() + e.pinOffset - e.getScroll() > e.bottomY; i++) press(Canvas.DOWN);
		tap(at(link)[0] + 5, at(link)[1] + e.pinOffset - e.getScroll() + link.getHeight() / 2);
		waitForPage("This page opens the harbour story in two seconds.");
		waitForPage("Harbour reopens after storm"); // its meta refresh moves on
	}

	@Test
	public void d_anImageAddressShowsTheErrorMessagePage() throws Exception {
		for (int i = 0; i < 20 && !(PAGES + "image.png").equals(target(AppContext.getInstance().getFocusedItem())); i++) press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitForPage("image/png. Cannot open file on location: " + PAGES + "image.png");
		assertTrue(top() instanceof BrowserScreen);
	}

	@Test
	public void e_theMenusBackClosesTheBrowser() throws Exception {
		BrowserScreen browser = (BrowserScreen) top();
		tap(88, 4); // the header
		assertSame(browser.menu, top());
		assertEquals(1, browser.menu.items.size());
		assertEquals(LocaleStrings.back, ((MenuItem2) browser.menu.items.elementAt(0)).text);
		key(Canvas.KEY_STAR); // leaves the menu
		assertSame(browser, top());
		key(Canvas.KEY_STAR); // any other key opens it
		assertSame(browser.menu, top());
		press(Canvas.FIRE);
		assertSame(LocalFolder.localLatest, top());
	}

	@Test
	public void ea_aPageWithoutLinksScrollsByUpAndDown() throws Exception {
		choose("Phones, tablets and watches: what sold");
		press(Canvas.FIRE);
		waitForPage("Small phones sold best");
		press(Canvas.DOWN);
		assertEquals(page().lineStep, page().getScroll());
		press(Canvas.UP);
		assertEquals(0, page().getScroll());
	}

	@Test
	public void f_linksResolveAgainstThePage() throws Exception {
		String base = "http://feeds.example/pages/page1.html?x=/y";
		assertEquals("https://other.example/a", PageLoader.resolve(base, "https://other.example/a"));
		assertEquals("http://feeds.example/feeds/sample.rss", PageLoader.resolve(base, "/feeds/sample.rss"));
		assertEquals(PAGES + "page2.html", PageLoader.resolve(base, "page2.html"));
		assertEquals("http://feeds.example/page2.html", PageLoader.resolve("http://feeds.example", "page2.html"));
		assertEquals("http://feeds.example/x", PageLoader.resolve("http://feeds.example", "/x"));
	}

	@Test
	public void g_pagesReadRefreshEntitiesAndAbsoluteLinks() throws Exception {
		BrowserScreen browser = midlet.view;
		LayoutContext refresh = browser.loadPage(PAGES + "refresh.html", "GET", null, null);
		assertEquals(PAGES + "page1.html", refresh.getRefreshUrl());
		assertEquals(2, refresh.getRefreshDelay());
		LayoutContext plain = browser.loadPage(PAGES + "page3.html", "GET", null, null);
		assertNull(plain.getRefreshUrl()); // else the page would load itself again and again
		String text = "";
		Vector all = leaves(plain.getRootComponent(), new Vector());
		for (int i = 0; i < all.size(); i++) {
			UiComponent c = (UiComponent) all.elementAt(i);
			text += text(c) + (c instanceof FormItem ? "=" + target(c) : "") + " ";
		}
		assertTrue(text, text.indexOf("on Sundays & holidays.") >= 0);
		assertTrue(text, text.indexOf("Harbour story=" + PAGES + "page1.html") >= 0);
	}

	// ---------------------------------------------------------------- helpers

	/** From the main menu: Read latest, then the entry of that title: FIRE unfolds it, FIRE on its first token opens its link. */
	static void openEntry(String title) throws Exception {
		final MenuScreen menu = signedIn();
		waitFor("the main menu on top and the latest entries", new Callable<Object>() {
			public Object call() throws Exception {
				return top() == menu && LocalFolder.localLatest.items.size() == 5;
			}
		});
		choose(LocaleStrings.readLatest);
		assertSame(LocalFolder.localLatest, top());
		choose(title);
		press(Canvas.FIRE);
	}

	static HistoryEntry page() {
		return (HistoryEntry) AppContext.getInstance().getCurrentEntry();
	}

	/** The words of the shown page, items joined by blanks. */
	static String pageText() {
		Vector all = leaves(page(), new Vector());
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < all.size(); i++) b.append(text((UiComponent) all.elementAt(i))).append(' ');
		return b.toString();
	}

	static void waitForPage(final String text) throws Exception {
		waitFor("a page with " + text, new Callable<Object>() {
			public Object call() throws Exception {
				return top() instanceof BrowserScreen && page() != null && pageText().indexOf(text) >= 0;
			}
		});
	}

	static Vector leaves(UiComponent c, Vector into) {
		if (c instanceof LayoutContainer) {
			for (int i = 0; i < ((LayoutContainer) c).children.size(); i++) leaves((UiComponent) ((LayoutContainer) c).children.elementAt(i), into);
		} else {
			into.addElement(c);
		}
		return into;
	}

	static String text(UiComponent c) {
		try {
			if (c instanceof FormItem) return ((FormItem) c).getCaption();
			Field f = MessageLabel.class.getDeclaredField("text");
			f.setAccessible(true);
			return c instanceof MessageLabel ? (String) f.get(c) : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String target(UiComponent c) {
		return c == null || c.primaryCommand == null ? null : ((MenuCommand) c.primaryCommand).getTarget();
	}

	/** Where c lies on the page (in its HistoryEntry or root). */
	static int[] at(UiComponent c) {
		return LayoutContainer.computeOffset(c, null);
	}

	/** The first item of the shown page whose text starts with s, or the first link to s. */
	static UiComponent find(String s) {
		Vector all = leaves(page(), new Vector());
		for (int i = 0; i < all.size(); i++) {
			UiComponent c = (UiComponent) all.elementAt(i);
			if (text(c).startsWith(s) || s.equals(target(c))) return c;
		}
		throw new AssertionError("no " + s + " in " + pageText());
	}

	/** The item just left of c on its line. */
	static UiComponent beside(UiComponent c) {
		Vector all = leaves(page(), new Vector());
		int i = all.indexOf(c) - 1;
		UiComponent l = (UiComponent) all.elementAt(i);
		return Math.abs(at(l)[1] - at(c)[1]) < c.getHeight() && at(l)[0] < at(c)[0] ? l : null;
	}

	/** The screen as the app paints it. */
	static int[] shot() throws Exception {
		final Image img = Image.createImage(app().width, app().height);
		ui(new Runnable() {
			public void run() {
				try {
					app().paintScreen(img.getGraphics());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return px;
	}

	/** Whether the header band is drawn at the screen's top left, where the page leaves a margin. */
	static boolean headerShown() throws Exception {
		return (shot()[4 * app().width] & 0xFFFFFF) != (AppContext.getTheme().getColor("bg.color") & 0xFFFFFF);
	}

	/** A slow drag from y0 to y1: press, moves of 20 pixels, release. */
	static void drag(final int x, final int y0, final int y1) throws Exception {
		final GameCanvas canvas = app().canvas;
		for (int y = y0; ; y += y1 > y0 ? 20 : -20) {
			final int at = y1 > y0 ? Math.min(y, y1) : Math.max(y, y1);
			ui(new Runnable() {
				public void run() {
					if (at == y0) canvas.pointerPressed(x, at); else canvas.pointerDragged(x, at);
					if (at == y1) canvas.pointerReleased(x, at);
				}
			});
			Thread.sleep(60);
			if (at == y1) break;
		}
	}

	/** Presses and releases a key that is no game action. */
	static void key(final int code) throws Exception {
		final GameCanvas canvas = app().canvas;
		ui(new Runnable() {
			public void run() {
				canvas.keyPressed(code);
				canvas.keyReleased(code);
			}
		});
		Thread.sleep(300);
	}
}
