import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.xmlpull.v1.XmlPullParser;

/**
 * A block element (p, div, heading, ...): a box in its parent block that flows its text in lines
 * of its width. The line cursor is HtmlElement's: cursorX, lineBottom and lineHeight.
 */
class Renderer extends HtmlElement {
	/** The block's box. */
	LayoutContainer component = new LayoutContainer();

	/** The width available to the block. */
	int width;

	/** x alignment of the lines: 1 centre, 2 right, 0 as placed. */
	private int align;

	/** Items of the current line (kept only for aligned blocks), its top and where it ends. */
	private final Vector line = new Vector();
	private int lineY, lineEnd;

	/** Whether the last text ended in white space. */
	private boolean space;

	int getWidth() {
		return width;
	}

	/** Starts the block on a new line of the enclosing block, as wide as the room left there. */
	public void parseElement(PageLoader loader, LayoutContext ctx, XmlPullParser attrs) {
		HtmlElement p = loader.getCurrentElement();
		copyFrom(p);
		renderer = p instanceof Renderer ? (Renderer) p : p.renderer;
		String name = getTagName();
		boolean heading = name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1));
		if (heading) {
			font = Font.getFont(font.getFace(), Font.STYLE_BOLD, name.charAt(1) < '3' ? Font.SIZE_LARGE : font.getSize());
		}
		parseCommonAttributes(attrs);
		parseAlignment(attrs);
		parseColors(attrs);
		align = "center".equals(name) ? 1 : alignFlags & 3;
		renderer.flush();
		renderer.startLine(renderer.font.getHeight(), false);
		if (heading || "p".equals(name)) {
			renderer.lowerLine(renderer.font.getHeight() / 2);
		}
		renderer.component.addChild(component);
		component.setX(renderer.getCursorX());
		component.setY(renderer.getLineBottom() - renderer.getLineHeight());
		width = renderer.getWidth() - renderer.getCursorX();
		applyStyle(component);
	}

	/** Sizes the box to its lines and moves the enclosing block's cursor past it. */
	public void measure(LayoutContext ctx) {
		flush();
		int position = getLineBottom();
		if (renderer != null) {
			renderer.lowerLine(position - renderer.getLineHeight());
			renderer.cursorX += this.width;
		}
		this.component.setFixedSize(this.width, position);
	}

	/**
	 * Flows the text in the style of el: the words that fit on a line form one item, a link
	 * (el has a handler) a focusable FormItem, other text a MessageLabel.
	 */
	public void attachChild(HtmlElement el, String text) {
		Font f = el.font;
		int pad = el.handler != null ? 6 : 0;
		int n = text.length();
		int i = 0;
		int runWidth = 0;
		boolean gap = space;
		String run = null;
		while (true) {
			while (i < n && text.charAt(i) <= ' ') {
				i++;
				gap = true;
			}
			if (i >= n) {
				break;
			}
			int j = i;
			while (j < n && text.charAt(j) > ' ') j++;
			String word = text.substring(i, j);
			int sep = gap && (cursorX > 0 || run != null) ? f.charWidth(' ') : 0;
			int w = f.stringWidth(word);
			if ((cursorX > 0 || run != null) && cursorX + runWidth + sep + w + pad > width) {
				place(el, run);
				flush();
				startLine(f.getHeight(), false);
				run = null;
				runWidth = sep = 0;
			}
			if (run == null) {
				cursorX += sep;
				run = word;
				runWidth = w;
			} else {
				run = run + (sep > 0 ? " " : "") + word;
				runWidth += sep + w;
			}
			gap = false;
			i = j;
		}
		place(el, run);
		space = gap;
	}

	/** Places an inline image. */
	public void attachChild(HtmlElement el, ImageElement image) {
		UiComponent c = image.createComponent();
		put(c, c.getFixedSize()[0], c.getFixedSize()[1]);
	}

	/** Ends the current line and starts one of the given height, even when it is empty. */
	final void newLine(int height) {
		flush();
		startLine(height, true);
	}

	private void place(HtmlElement el, String text) {
		if (text == null) {
			return;
		}
		int w = el.font.stringWidth(text), h = el.font.getHeight();
		if (el.handler != null) {
			FormItem link = new FormItem((byte) 4);
			link.setCaption(text);
			el.applyStyle(link);
			put(link, link.getPreferredSize()[0], h);
			// The link's box frames its text by 3 pixels; the text stays on the line.
			link.setY(link.getY() - 3);
		} else {
			MessageLabel label = new MessageLabel(text, w);
			el.applyStyle(label);
			put(label, w, h);
		}
	}

	/** Puts an item at the cursor; the first item opens the block's first line, a taller one deepens the line. */
	private void put(UiComponent c, int w, int h) {
		if (getLineHeight() == 0) {
			startLine(h, true);
		}
		if (getLineBottom() - getLineHeight() != lineY) {
			flush();
		}
		if (h > getLineHeight()) {
			lowerLine(h - getLineHeight());
			setLineHeight(h);
		}
		lineY = getLineBottom() - getLineHeight();
		c.setX(cursorX);
		c.setY(lineY);
		component.addChild(c);
		cursorX += w;
		lineEnd = cursorX;
		if (align != 0) {
			line.addElement(c);
		}
	}

	/** Moves the items of the finished line to the block's alignment. */
	final void flush() {
		int shift = align == 2 ? width - lineEnd : (width - lineEnd) / 2;
		for (int i = 0; i < line.size(); i++) {
			UiComponent c = (UiComponent) line.elementAt(i);
			c.setX(c.getX() + shift);
		}
		line.removeAllElements();
	}
}
