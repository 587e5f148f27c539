import javax.microedition.lcdui.Graphics;

/**
 * A scrolling view of one page root, drawn below the screen's header.
 */
public class HistoryEntry extends LayoutContainer {
	/** Key scroll steps: two lines, half a screen, a quarter of the width. */
	int lineStep, pageStep, sideStep;

	/** The size the root is laid out to. */
	int contentWidth, contentHeight;

	/** The lowest screen line the page may use. */
	int bottomY;

	/** How much of the page's top the header still covers (written by the screen). */
	int pinOffset;

	/** Where the page's top is drawn when not scrolled. */
	private int inset;

	private int mode, scrollX, scrollY;

	private boolean scrollable = true;

	HistoryEntry(LayoutContainer root, int mode, boolean fitScreen) {
		this(root, mode, fitScreen, AppContext.currentScreen);
		inset = pinOffset = 0;
	}

	HistoryEntry(LayoutContainer root, int mode, boolean fitScreen, ScreenListener screen) {
		this.mode = mode;
		contentWidth = screen.getContentWidth();
		bottomY = contentHeight = screen.getContentHeight();
		inset = pinOffset = AppContext.getInstance().pullOffset;
		lineStep = 2 * AppContext.getTheme().getFont("font").getHeight();
		pageStep = contentHeight / 2;
		sideStep = contentWidth / 4;
		if (fitScreen) {
			setFixedSize(contentWidth, contentHeight);
		}
		addChild(root);
	}

	void setCached(boolean cached) {
	}

	void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/** Pages have no text selection, so there is none to set. */
	void setSelection(int start, int end) {
	}

	int getScrollMode() {
		return mode;
	}

	int getScroll() {
		return scrollY;
	}

	void setScrollPosition(int x, int y) {
		scrollX = x;
		scrollY = y;
	}

	/** The screen's drag: it may pull the page down past its top, and eases it back itself. */
	void scrollBy(int dy) {
		scrollY = Math.min(scrollY + dy, Math.max(0, getChild(0).height + inset - Math.min(bottomY, height)));
		repaintAll();
	}

	/** Scrolls within the root's size. */
	void scrollBy(int dx, int dy) {
		if (scrollable) {
			scrollX = Math.max(0, Math.min(scrollX + dx, getChild(0).width - width));
			scrollBy(dy);
			scrollY = Math.max(0, scrollY);
		}
	}

	/** Scrolls an item that lies under the header or below the bottom line into view. */
	void reveal(UiComponent item) {
		int y = computeOffset(item, this)[1] + inset - scrollY;
		int top = scrollY < inset ? inset : 0;
		int bottom = Math.min(bottomY, height);
		if (y < top) {
			scrollBy(0, y - top);
		} else if (y + item.height > bottom) {
			scrollBy(0, y + item.height - bottom);
		}
	}

	public void paint(Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int bottom = Math.min(bottomY, height);
		g.setColor(bgColor);
		g.fillRect(0, bottom, width, height - bottom);
		g.clipRect(0, 0, width, bottom);
		g.translate(-scrollX, inset - scrollY);
		super.paint(g);
		g.translate(scrollX, scrollY - inset);
		g.setClip(cx, cy, cw, ch);
	}

	protected void onPointerPressed(int x, int y) {
		super.onPointerPressed(x + scrollX, y - inset + scrollY);
	}

	protected void onPointerDragged(int x, int y) {
		super.onPointerDragged(x + scrollX, y - inset + scrollY);
	}
}
