import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines at spaces and line breaks.
 */
final class TextWrapper {
	/**
	 * Lines of at most width pixels (a word longer than that is cut), as many as fit in height;
	 * null text gives no lines.
	 */
	static Vector wrapText(String text, Font font, int width, int height) {
		Vector lines = new Vector();
		int start = 0;
		int n = text == null ? 0 : text.length();
		while (start < n && (lines.size() + 1) * font.getHeight() <= height) {
			int end = -1, next;
			for (int k = start; k <= n; k++) {
				if (k == n || text.charAt(k) == ' ' || text.charAt(k) == '\n') {
					if (font.substringWidth(text, start, k - start) > width) break;
					end = k;
					if (k == n || text.charAt(k) == '\n') break;
				}
			}
			if (end < 0) {
				end = start + 1;
				while (end < n && font.substringWidth(text, start, end + 1 - start) <= width) {
					end++;
				}
				next = end;
			} else {
				next = end + 1;
			}
			lines.addElement(text.substring(start, end));
			start = next;
		}
		return lines;
	}
}
