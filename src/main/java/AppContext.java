import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The toolkit's singleton: theme, page history, focus, and the input that reaches the shown page.
 */
final class AppContext {
	/** The screen pages are shown on. */
	static ScreenListener currentScreen;

	private static AppContext instance;

	private static Gradient theme;

	/** Shown pages, the current one on top. */
	private static final Stack history = new Stack();

	private Display display;

	private UiComponent focused, shown;

	/** How much of the page's top the screen's header still covers; seeds each new page. */
	int pullOffset;

	static AppContext create(Display display) {
		instance = new AppContext();
		instance.display = display;
		return instance;
	}

	static AppContext getInstance() {
		return instance;
	}

	static void setTheme(Gradient gradient) {
		theme = gradient;
	}

	static Gradient getTheme() {
		return theme;
	}

	static Stack getHistory() {
		return history;
	}

	static Display getDisplay() {
		return instance.display;
	}

	/** The screen already hands over game actions. */
	static int getKeyAction(int key) {
		return key;
	}

	void setActive(boolean active) {
	}

	void setTransition(int transition) {
	}

	UiComponent getCurrentEntry() {
		return history.empty() ? null : (UiComponent) history.peek();
	}

	/** Lays the current page out when needed and paints it. */
	void paintCurrent(Graphics g) {
		HistoryEntry entry = (HistoryEntry) getCurrentEntry();
		if (entry != shown) {
			shown = entry;
			setFocusedItem(null);
		}
		if (!entry.isValid()) {
			entry.validate();
		}
		entry.paint(g);
	}

	/** Marks that the key went down on the focused item (FormItem fires only then). */
	void keyPressed(int action) {
		if (focused != null) {
			focused.onKeyEvent(action);
		}
	}

	/**
	 * FIRE triggers the focused item. Other keys go through the page's focus traversal, which
	 * scrolls at the first and last link; a page without links scrolls by Up and Down.
	 */
	void keyReleased(int action) {
		HistoryEntry entry = (HistoryEntry) getCurrentEntry();
		if (entry == null) {
			return;
		}
		LayoutContainer root = (LayoutContainer) entry.getChild(0);
		if (action == Canvas.FIRE) {
			if (focused != null) {
				focused.notifyEvent(action);
			}
		} else if (root.getFocusableItems(true).size() > 0) {
			root.notifyEvent(action);
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			entry.scrollBy(0, action == Canvas.UP ? -entry.lineStep : entry.lineStep);
		}
	}

	void keyRepeated(int action) {
		if (action != Canvas.FIRE) {
			keyReleased(action);
		}
	}

	void pointerPressed(int x, int y) {
		HistoryEntry entry = (HistoryEntry) getCurrentEntry();
		if (entry != null) {
			entry.onPointerPressed(x, y);
		}
	}

	/** The finished tap: in this toolkit onPointerDragged is the tap handler (it focuses and fires). */
	void pointerReleased(int x, int y) {
		HistoryEntry entry = (HistoryEntry) getCurrentEntry();
		if (entry != null) {
			entry.onPointerDragged(x, y);
		}
	}

	UiComponent getFocusedItem() {
		return focused;
	}

	/**
	 * Takes the focus from the old item; the new item turns its own focus on. A link out of view
	 * is scrolled into view.
	 */
	void setFocusedItem(UiComponent item) {
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = item;
		if (item != null && item.isInteractive() && getCurrentEntry() != null) {
			((HistoryEntry) getCurrentEntry()).reveal(item);
		}
	}

	/** Shows the given page again (as the current entry). */
	void restore(UiComponent entry) {
		if (entry != null && entry != getCurrentEntry()) {
			history.push(entry);
		}
	}

	void show(UiComponent item) {
		setFocusedItem(item);
	}

	/** Keys that a root container without a page hands back; nothing beyond it takes them. */
	void dispatchKey(int key) {
	}

	int getWidth() {
		return currentScreen.getContentWidth();
	}

	int getHeight() {
		return currentScreen.getContentHeight();
	}

	/** The page is drawn translated by its scroll, so the whole screen is repainted. */
	void repaintRegion(int x, int y, int w, int h) {
		currentScreen.repaintRegion(0, 0, getWidth(), getHeight());
	}

	void validateComponent(UiComponent component) {
		component.validate();
	}

	void removeBinding(Binding binding) {
		binding.owner = null;
	}

	/** Frees memory: every page but the current one is dropped. */
	void saveState(boolean keep) {
		while (history.size() > 1) {
			history.removeElementAt(0);
		}
	}
}
