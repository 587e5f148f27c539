import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width; not focusable.
 */
public final class MessageLabel extends UiComponent {
	private final String text;
	private final int maxWidth;
	private Vector lines = new Vector();

	public MessageLabel(String text, int maxWidth) {
		this.text = text;
		this.maxWidth = maxWidth;
	}

	/** Wraps the text with the current font; the size is the width by the lines' height. */
	public final void validate() {
		lines = TextWrapper.wrapText(text, font, maxWidth, Integer.MAX_VALUE / 2);
		setFixedSize(maxWidth, lines.size() * font.getHeight());
		valid = true;
	}

	public final void paint(Graphics g) {
		if (bgColor != -16777216) {
			g.setColor(bgColor);
			g.fillRect(0, 0, width, height);
		}
		g.setColor(fgColor);
		g.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int a = getHorizontalAnchor(), room = width - font.stringWidth(line);
			int x = 0;
			if (a == 1) {
				x = room / 2;
			} else if (a == 2) {
				x = room;
			}
			g.drawString(line, x, i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
