import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens. It handles the back command by default.
 */
public abstract class BaseScreen implements ScreenHost2, Ticker2 {

	public void appendItem(MenuItem2 item) {
	}

	ScreenHost screenManager;

	Font currentFont;
	/**
	 * Plain small font height
	 */
	int plainSmallHeight;

	/**
	 * Bold small font height
	 */
	int boldSmallHeight;

	/**
	 * Shared by all screens and created once, when the class loads.
	 */
	static Font plainSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Font boldSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static Font boldMediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	int boldMediumHeight;
	int lineSpacing;
	/**
	 * Screen tag
	 */
	private String tag;

	private int scrollX;

	int screenHeight;
	/**
	 * Vertical scroll offset
	 */
	private int scrollY;

	int screenWidth = 0,maxLineWidth=0;

	public BaseScreen(ScreenHost h, String title) {		
		screenManager = h;

		currentFont = boldSmallFont;
		boldSmallHeight = currentFont.getHeight();
		plainSmallHeight = plainSmallFont.getHeight();
		boldSmallHeight = boldSmallFont.getHeight();
		boldMediumHeight = boldMediumFont.getHeight();
		// Example: a bold medium font 16 pixels high gives a line spacing of 32.
		lineSpacing = 2 * boldMediumHeight;
		scrollX = 0;
		scrollY = 0;

		screenHeight = screenManager.getHeight();
		screenWidth =  screenManager.getWidth();
	}

	/**
	 * Only the back command is handled. An OutOfMemoryError while going back is reported to the
	 * host as event 3 instead of escaping.
	 */
	public void commandAction(Command c, Displayable d) {
		try {
			if (c == GameCanvas.exitCommand) {
				back();
			} 
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			screenManager.recordEvent(3);
		}
	}

	/**
	 * Back command.
	 */
	void back() {
		System.out.println(this + ".back");
		screenManager.popScreen(this);
	}

	public void paint(Graphics g) {

	}

	public final Displayable getDisplayable() {
		return screenManager.getDisplayable();
	}

	/**
	 * Takes one line of the text that fits the screen width, starting at
	 * startPos, adds it to shortText and returns where the next line starts.
	 * 
	 * @param text
	 * @param startPos
	 * @param shortText
	 */
	final int wrapText(String text, int startPos, Vector shortText, Font currentFont)
	{
		int size = 0;
		// Example: with screenWidth 240 and an underscore 5 pixels wide, a line may be up to 230
		// pixels.
		int maxSize = screenWidth - (currentFont.charWidth('_') << 1);
		int lastBreak = -1;
		boolean hyphen = false, skipSpace = true, paragraph = false;
		int len = text.length();
		char c;
		char lc, llc;

		for (int i = startPos; i < len; ++i) {
			c = text.charAt(i);       

			// Leading spaces are skipped by moving startPos, so no line starts with a space.
			if (c == ' ' && skipSpace) {
				startPos=i;
				continue;
			}

			skipSpace = false;

			if (c == ' ' || c == '/' || c == '\\' || c == '_' || c == '(' ||
					c == '[' || c == '{' || c == '<' || c == '\n') {
				lastBreak = i;
				hyphen = false;

				if (c == '\n') {
					paragraph = true;
				}
			}
			else if (i > 0) {
				llc = text.charAt(i - 1);
				lc = Character.toLowerCase(llc);

				if (lc == '-' || c == ',' || c == '.' || c == ':' || c == ';' ||
						c == '?' || c == '!' || c == '%' || c == '@' || c == '/' || 
						c == '\\') {
					// After a hyphen the line breaks before this character, after a punctuation
					// mark it breaks after the mark.
					lastBreak = lc == '-' ? i : i + 1;
					hyphen = false;
				}
				else if (Config.locale.equals("fi_fi") && i - lastBreak > 2 && i < len - 1) {
					// Finnish hyphenation before a consonant followed by a vowel.
					if (lc >= 'a' && lc <= 'z' || lc == '\u00e4' || lc == '\u00f6' ||
							lc == '\u00e5') {
						lc = Character.toLowerCase(c);

						if (lc == 'b' || lc == 'c' || lc == 'd' || lc == 'f' ||
								lc == 'g' || lc == 'h' || lc == 'j' || lc == 'k' ||
								lc == 'l' || lc == 'm' || lc == 'n' || lc == 'p' ||
								lc == 'q' || lc == 'r' || lc == 's' || lc == 't' ||
								lc == 'v' || lc == 'x' || lc == 'z') {
							c = text.charAt(i + 1);
							c = Character.toLowerCase(c);

							if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || 
									c == 'u' || c == 'y' || c == '\u00e4' || c == '\u00f6' ||
									c == '\u00e5') {
								lastBreak = i;
								hyphen = true;
							}
						}
					}
				}
			}

			
			size += currentFont.substringWidth(text, i, 1);
			// maxLineWidth keeps the widest width seen across all calls and is never reset here.
			if (size > maxLineWidth) maxLineWidth = size;
			if (size > maxSize || paragraph) {
				// With no usable break point after startPos, the line is cut at the current
				// character.
				if (lastBreak <= 0 || lastBreak <= startPos) {
					lastBreak = i;
				}

				String substring = text.substring(startPos, lastBreak).trim();
				if (hyphen) {
					substring += '-';
				}
				
				shortText.addElement(substring);
				// After a newline, the returned position skips the newline itself.
				return paragraph ? lastBreak + 1 : lastBreak;
			}
		}
		// The remaining text becomes the last line, and returning len ends the caller's loop.
		String ch = text.substring(startPos, len).trim();
		shortText.addElement(ch);
		return len;
	}

	/**
	 * Request full screen repaint.
	 */
	final void requestRepaint() {
		screenManager.repaintTarget(this);
	}

	/**
	 * Repaint a small portion of the screen.
	 */
	final void requestRepaintRegion(int x, int y, int w, int h) {
		screenManager.repaintRegion(this, x, y, w, h);
	}

	public final String getTag() {
		return tag;
	}
	public final void setTag(String tag) {
		this.tag = tag;
	}

	public void tick() { 
	}
	public void onKeyReleased(int keyCode) {
	}

}
