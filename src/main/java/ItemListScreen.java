/*
 * Shows a scrollable list of wrapped text rows on a Canvas, under a gradient header and with an
 * optional action bar after the last row. A row can be focused (highlighted), or selected
 * (expanded to show pages of description text and one or two tokens below it), and the action bar
 * can hold focus on its own. Key presses go through onKeyPressed to moveUp, moveDown, moveLeft,
 * moveRight and confirm. Pointer events go through onPointerPressed, hitTest, onPointerReleased
 * and onPointerDragged. These all change the shared selectedIndex, focusIndex, selectedPart and
 * commandActive state, and paintList draws from it. Scrolling is animated by a repeating task
 * scheduled with this screen, whose tick method moves scrollTop toward a snap target, follows a
 * drag, springs back from negative scroll or slows a fling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the EntryListener for its own rows (onEntry) and wraps the inherited command handling
 * so that out-of-memory errors are recorded.
 */
public abstract class ItemListScreen extends BaseScreen implements EntryListener, CommandListener {

	/**
	 * Sum of all row heights, which is also the content y where the next appended row starts.
	 */
	int contentHeight = 0;
	/**
	 * MenuItem2 rows in display order; insertItem keeps no more than 30.
	 */
	Vector items = new Vector();

	/**
	 * Index of the expanded row, or -1. selectItem sets it and clears focusIndex.
	 */
	protected int selectedIndex = -1;
	/**
	 * Index of the highlighted but unexpanded row, or -1. focusItem sets it and clears
	 * selectedIndex.
	 */
	protected int focusIndex = 0;
	/**
	 * Which token of the selected row has focus; it is compared by identity with the entries of
	 * item.tokens.
	 */
	private TextLabel selectedPart = null;

	int anchor = 0;
	int mark = 0;
	private int width;
	/**
	 * True while the action bar has focus. showActions sets it; selectItem, focusItem, hitTest and
	 * clearCommandMode clear it.
	 */
	private boolean commandActive = false;
	ScrollRepeater scroller;
	/**
	 * Half of this width is the left inset of row text.
	 */
	int underscoreWidth;
	Font font;
	private long pressTime;
	private MenuItem2 primaryAction;
	private MenuItem2 secondaryAction;
	
	boolean hideActions = false;
	
	/**
	 * These images are static, so the first screen built sizes them from its own width and every
	 * later screen reuses them.
	 */
	private static Image headerImage;
	private static Image rowImage;
	private static Image selectedRowImage;
	private static Image selectedSingleImage;
	private static Image actionBarImage;
	private static int bottomMargin = 0;

	/**
	 * Set by an unmapped key or by a press on the header; the matching release or drag then opens
	 * the menu.
	 */
	boolean unhandledKey = false;
	
	private static int titleWidth = BaseScreen.boldMediumFont.stringWidth("Reader");
	/**
	 * Index of the first description line shown in the selected row; it advances one page
	 * (item.pageLines) at a time.
	 */
	private int textOffset = 0;
	/**
	 * Handle of the running scroll animation task, or null when none runs.
	 */
	private RefreshTask flingAnimation = null;
	/**
	 * Content pixels scrolled off the top. It can go negative while dragging; tick pulls it back
	 * to zero.
	 */
	int scrollTop = 0;
	boolean dragging;
	/**
	 * The last pointer positions, newest first. There are four slots because dragHistoryCount
	 * stops at 3.
	 */
	private int[] xHistory;
	private int[] yHistory;
	int touchX;
	int touchY;
	/**
	 * pressY and pressScrollY are the baseline for a drag: scrollTop follows pressScrollY plus how
	 * far the pointer moved from pressY.
	 */
	private int pressY;
	private int pressScrollY;
	private int scrollVelocity;
	/**
	 * While true, tick treats touchY as a target scroll offset and not as a pointer position.
	 */
	private boolean snapToTarget;
	private int dragHistoryCount;
	/**
	 * Row hit by the last press, or -1; a quick swipe only changes the selection when it started
	 * on the selected row.
	 */
	private int pressedIndex;


	public ItemListScreen(ScreenHost manager, String title) {
		super(manager, title);
		
		scrollTop = 0;
		xHistory = new int[4];
		yHistory = new int[4];
		scrollVelocity = 0;
		dragHistoryCount = 0;
		scrollTop = 0;

		
		// width must be set before createItem runs below, because createItem copies it into each
		// new item.
		width = manager.getWidth();
		scroller = new ScrollRepeater(manager, this);
		applyFont(boldSmallFont);

		// Each image is built only while its static slot is still null, so only the first
		// constructor call pays for it.
		if (headerImage == null) {
			headerImage = createGradientImage(manager.getWidth(), boldMediumFont.getHeight() << 1, 0x98fb98, 0x228b22, "vertical");
		}

		if (rowImage == null) {
			rowImage = createGradientImage(manager.getWidth(), boldSmallFont.getHeight(), 0x9898fb, 0xffffff, "vertical");
		}

		// Each of two tokens gets half the screen less one and a half plainSmallHeight. For
		// example, width 240 and plainSmallHeight 14 give (240 - 21) / 2 = 109.
		int rowWidth = (screenWidth - (plainSmallFont.getHeight() * 3 / 2)) / 2;
		if (selectedRowImage == null) {
			selectedRowImage = createGradientImage(rowWidth, plainSmallFont.getHeight() << 1, 0x9898fb, 0xffffff, "vertical");
		}

		int singleWidth = screenWidth - plainSmallFont.getHeight();
		if (selectedSingleImage == null) {
			selectedSingleImage = createGradientImage(singleWidth, plainSmallFont.getHeight() << 1, 0x9898fb, 0xffffff, "vertical");
		}

		if (actionBarImage == null) {
			actionBarImage = createGradientImage(singleWidth, boldSmallFont.getHeight() << 1, 0x9898fb, 0xffffff, "vertical");
		}

		// Half the space left when two plainSmallHeight lines sit in one lineSpacing. For example,
		// lineSpacing 32 and plainSmallHeight 14 give 2.
		bottomMargin = (lineSpacing - (plainSmallFont.getHeight() << 1)) / 2;

		// && binds tighter than ||, so every Feed gets the actions, but a LocalFolder only gets
		// them while the main menu has no rootFolder yet (the root folder being built is that one).
		if (this instanceof Feed || this instanceof LocalFolder && null == ((AppController) manager).view.mainMenu.rootFolder) {
			// The action item is as wide as actionBarImage so that the bar image and its blue
			// highlight cover it exactly, centred on the screen.
			this.primaryAction = createItem(LocaleStrings.getMore);
			this.primaryAction.width = actionBarImage.getWidth();
			this.primaryAction.x = (screenWidth - this.primaryAction.width) / 2;
			this.primaryAction.expandedHeight = 0;
			// content and parent point back to this screen, so callbacks for the action items come
			// back here.
			this.primaryAction.content = this;
			this.primaryAction.parent = this;
			
			this.secondaryAction = createItem(LocaleStrings.noNewStuff);
			this.secondaryAction.width = boldSmallFont.stringWidth(LocaleStrings.noNewStuff) + (boldSmallFont.getHeight() << 1);
			// The secondary item is centred using the primary item's width, not its own.
			this.secondaryAction.x = (screenWidth - this.primaryAction.width) / 2;
			this.secondaryAction.expandedHeight = 0;
			this.secondaryAction.content = this;
			this.secondaryAction.parent = this;
		}
	}

	/**
	 * Stores the font used for row text and caches the underscore width used for the text inset.
	 */
	final void applyFont(Font font) {
		this.font = font;
		this.underscoreWidth = font.charWidth('_');
	}

	/**
	 * Expands the row at index, or clears selection and focus when index is out of range. Text
	 * starts again at page one. If the whole description fits on one page, the first token gets
	 * focus at once. The scroll then snaps to the row's top.
	 */
	void selectItem(int index) {
		commandActive = false;
		textOffset = 0;
		selectedPart = null;
		if (index >= 0 && index < items.size()) {
			MenuItem2 item = (MenuItem2) items.elementAt(index);
			if (item.tokens != null && item.tokens.length > 0 && (item.descriptionLines == null || textOffset + item.pageLines >= item.descriptionLines.size())) {
				selectedPart = item.tokens[0];
			}
			startSnapTo(item.y);
			// selectedIndex is set before the parent callback and onItemFocused, so both see the
			// new row as current.
			selectedIndex = index;
			focusIndex = -1;
			if (item.parent != null) {
				item.parent.onEntry(item);
			}
			onItemFocused(index);
		} else {
			selectedIndex = -1;
			focusIndex = -1;
		}

		requestRepaint();
	}

	/**
	 * Highlights the row at index and clears any expansion. index equal to items.size() moves to
	 * the action bar when there is one. -1 falls back to row 0 without scrolling when there are
	 * rows. Any other out-of-range value clears focus.
	 */
	void focusItem(int index) {
		commandActive = false;
		if (index >= 0 && index < items.size()) {
			MenuItem2 item = (MenuItem2) items.elementAt(index);
			focusIndex = index;
			startSnapTo(item.y);
			onItemFocused(index);
		} else {
			if (index == items.size() && this.primaryAction != null) {
				showActions();
				return;
			} else if (index == -1 && !items.isEmpty()) {
				focusIndex = 0;
			} else {
				focusIndex = -1;
			}
		}
		selectedIndex = -1;
		selectedPart = null;

		requestRepaint();

	}

	/**
	 * Hook for subclasses, called whenever a row gains focus or selection; it does nothing here.
	 */
	void onItemFocused(int index) {
	}

	/**
	 * Moves while keeping the current mode: if a row is expanded, the new row is expanded too.
	 * MediaMenu screens only move the focus.
	 */
	final void navigateTo(int index) {
		if (selectedIndex != -1 && !(this instanceof MediaMenu)) {
			selectItem(index);
		} else {
			focusItem(index);
		}
	}

	/**
	 * The expanded row takes precedence over the focused row; -1 means neither.
	 */
	final int currentIndex() {
		if (selectedIndex != -1) {
			return selectedIndex;
		} else if (focusIndex != -1) {
			return focusIndex;
		} else {
			return -1;
		}
	}

	/**
	 * Gradient.colors gives one colour per pixel line along the gradient. Any direction other than
	 * "horizontal" draws horizontal lines, so the colour changes from top to bottom.
	 */
	public static Image createGradientImage(int width, int height, int fromColor, int toColor, String direction) {
		Graphics gfx;
		Image image = Image.createImage(width, height);
		gfx = image.getGraphics();
		int[] colors;
		if ("horizontal".equals(direction)) {
			colors = Gradient.colors(fromColor, toColor, width);
			for (int i = 0; i < width; i++) {
				gfx.setColor(colors[i]);
				gfx.drawLine(i, 0, i, height);
			}
		} else {
			colors = Gradient.colors(fromColor, toColor, height);
			for (int i = 0; i < height; i++) {
				gfx.setColor(colors[i]);
				gfx.drawLine(0, i, width, i);
			}
		}
		return image;
	}

	/**
	 * The header band is 2 * boldMediumHeight tall, less the scroll offset. For example,
	 * boldMediumHeight 12 and scrollY 10 give 14. With scrollY -10 it gives 34, and the 10 rows
	 * below a 24-pixel image are filled with solid green.
	 */
	public static void drawHeader(Graphics g, ScreenHost manager, int scrollY) {
		int headerHeight = (BaseScreen.boldMediumFont.getHeight() << 1) - scrollY;
		if (headerHeight > 0) {
			if (headerImage != null) {
				g.drawImage(headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.setColor(0x98fb98);
				if (headerHeight - headerImage.getHeight() > 0) {
					g.fillRect(0, headerImage.getHeight(), manager.getWidth(), headerHeight - headerImage.getHeight());
				}
				g.setColor(0x114411);
			} else {
				g.setColor(0x98fb98);
				g.fillRect(0, 0, manager.getWidth(), headerHeight);
				g.setColor(0x228b22);
				g.drawLine(0, headerHeight, manager.getWidth(), headerHeight);
				g.setColor(0x114411);
			}
			g.setFont(BaseScreen.boldMediumFont);
			g.drawString("Reader", (manager.getWidth() - titleWidth) / 2, BaseScreen.boldMediumFont.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Draws the header, then each row at its scrolled position, then grey below the last row, then
	 * the action bar just under the rows.
	 */
	public void paintList(Graphics graphics) {
		int lineTop;
		int lineY;
		int lineX;

		drawHeader(graphics, screenManager, scrollTop);

		int extra = 0;
		int lineShift = 0;
		String text;
		MenuItem2 item = null;
		for (int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
			int offset;
			item = (MenuItem2) items.elementAt(itemIndex);

			// Screen y is content y minus scroll, plus the height of any expanded selected row
			// above it (extra) and a band of 2 * boldMediumHeight under the header. For example,
			// y 120, extra 0, scroll 40 and boldMediumHeight 12 give 104.
			offset = item.y + extra - scrollTop + (boldMediumHeight << 1);

			if (itemIndex == selectedIndex && item.tokens != null) {
				graphics.setColor(0x000000);
				// The black block spans the title lines and the expanded description area
				// together.
				graphics.fillRect(item.x, offset, item.width, item.height + item.expandedHeight + 1);

				int partX = item.x;
				// Tokens sit in the bottom band of the expanded area, one lineSpacing less
				// bottomMargin tall, raised by half a plainSmallHeight.
				int partY = offset + (item.height + item.expandedHeight - (lineSpacing - bottomMargin) - plainSmallHeight / 2);
				// Tokens split the row width evenly. The second token is drawn as a Subscribe or
				// Unsubscribe toggle from the row's feed, so item.content must then be a Feed.
				int partWidth = (screenWidth / item.tokens.length);
				int partOffset = 0;

				for (int part = 0; part < item.tokens.length; ++part) {
					if (part == 0) {
						partOffset += plainSmallHeight / 2;
					}

					// The focused token is a solid blue box; the others use the gradient image,
					// sized for one or two tokens.
					if (selectedPart == item.tokens[part]) {
						graphics.setColor(0x0000ff);
						if (item.tokens.length == 1) {
							graphics.fillRect(partX + partOffset, partY, selectedSingleImage.getWidth(), selectedSingleImage.getHeight());
						} else {
							graphics.fillRect(partX + partOffset, partY, selectedRowImage.getWidth(), selectedRowImage.getHeight());
						}
						graphics.setColor(0xffffff);
					} else {
						if (item.tokens.length == 1) {
							graphics.drawImage(selectedSingleImage, partX + partOffset, partY, Graphics.LEFT | Graphics.TOP);
						} else {
							graphics.drawImage(selectedRowImage, partX + partOffset, partY, Graphics.LEFT | Graphics.TOP);
						}
						graphics.setColor(0x111144);
					}

					if (part == 1) {
						item.tokens[part].drawToggle(graphics, partX, partY, partWidth, (lineSpacing - bottomMargin), ((Feed) item.content).enabled);
					} else {
						item.tokens[part].drawLabel(graphics, partX, partY, partWidth, (lineSpacing - bottomMargin), (selectedPart == item.tokens[part]));
					}
					partX += partWidth;
				}

				graphics.setColor(0xffffff);
			} else if (itemIndex == focusIndex) {
				// A focused row is a solid blue band as tall as its title block.
				graphics.setColor(0x0000ff);
				graphics.fillRect(item.x, offset, item.width, item.height + 1);
				graphics.setColor(0xffffff);
			} else {
				// An unselected row has the gradient behind its first line and white below it.
				if (rowImage != null) {
					graphics.drawImage(rowImage, item.x, offset, Graphics.LEFT | Graphics.TOP);
					graphics.setColor(0xffffff);
					graphics.fillRect(item.x, offset + rowImage.getHeight(), item.width, item.height - rowImage.getHeight());
				} else {
					graphics.setColor(0xffffff);
					graphics.fillRect(item.x, offset, item.width, item.height);
					graphics.setColor(0x0000ff);
					graphics.drawLine(item.x, offset, item.width, offset);
				}

				// In a Feed, rows whose order is at or below the feed's mark are drawn in grey;
				// see isChecked.
				if (this instanceof Feed && isChecked(item)) {
					graphics.setColor(0x888888);
				} else {
					graphics.setColor(0x000000);
				}
			}

			lineTop = offset;
			lineShift = 0;
			lineY = offset + (boldSmallHeight / 2);
			lineX = underscoreWidth / 2 + item.x;

			graphics.setFont(font);

			for (int lineIndex = 0; lineIndex < item.lines.length; ++lineIndex) {

				text = item.lines[lineIndex];
				// Drawing stops once lines fall below the screen.
				if (lineY > screenHeight) {
					break;
				}

				// In a LocalFolder, rows with two tokens also get a checkbox in the left margin,
				// so text there is indented by 2 * boldMediumHeight.
				if (this instanceof LocalFolder && item.tokens.length == 2) {
					graphics.drawString(text, lineX + boldMediumHeight * 2, lineY + lineShift, Graphics.LEFT | Graphics.TOP);
					if (item.content != null && item.content instanceof Feed) {
						Feed feed = (Feed) item.content;
						// checkbox showing whether the feed is enabled
						if (feed.enabled) {
							if (itemIndex == selectedIndex) {
								graphics.setColor(0x00ff00);
							} else {
								graphics.setColor(0x228b22);
							}
							graphics.fillRect(boldSmallHeight / 2, lineTop + (boldSmallHeight / 2), boldSmallHeight, boldSmallHeight);
						}
						graphics.setColor(0, 0, 0);
						graphics.drawRect(boldSmallHeight / 2, lineTop + (boldSmallHeight / 2), boldSmallHeight, boldSmallHeight);
					}
				} else if (this instanceof LocalFolder) {
					graphics.drawString(text, lineX + boldMediumHeight * 2, lineY + lineShift, Graphics.LEFT | Graphics.TOP);
				} else {
					graphics.drawString(text, lineX, lineY + lineShift, Graphics.LEFT | Graphics.TOP);
				}
				lineShift += boldSmallHeight;
			}

			// Description text starts half a boldSmallHeight below the last title line.
			lineY += (boldSmallHeight / 2 + lineShift);
			Object part;
			// Only one page of wrapped text is drawn, from textOffset up to item.pageLines lines.
			if (itemIndex == selectedIndex && item.descriptionLines != null) {
				graphics.setFont(plainSmallFont);
				graphics.setColor(0xffffff);

				lineShift = 0;
				for (int lineIndex = textOffset; lineIndex < item.descriptionLines.size() && lineIndex < textOffset + item.pageLines; ++lineIndex) {
					part = item.descriptionLines.elementAt(lineIndex);
					if (part instanceof String) {
						text = (String) part;
						if (lineY + extra > screenHeight) {
							break;
						}
						graphics.drawString(text, lineX, lineY + lineShift, Graphics.LEFT | Graphics.TOP);
						lineShift += plainSmallHeight;
					}
				}
			}

			// Rows after the expanded one are pushed down by its expandedHeight when they are
			// drawn.
			if (itemIndex == selectedIndex && item.tokens != null) {
				extra += item.expandedHeight;
			}
		}

		int bottomY;
		if (item != null) {
			// bottomY is the screen y just below the last row, counting any expansion above it.
			bottomY = extra + item.y + item.height - scrollTop + (boldMediumHeight << 1);
		} else {
			bottomY = scrollTop + (boldMediumHeight << 1);
		}

		if (bottomY < screenHeight) {
			graphics.setColor(0x888888);
			graphics.fillRect(0, bottomY, screenManager.getWidth(), screenHeight - bottomY);
		}

		// The action bar is drawn at bottomY, so it scrolls with the list. appendItem and
		// insertItem show it again by clearing hideActions.
		if (primaryAction != null && !hideActions) {
			int actionTextColor = 0x111144;

			if (commandActive) {
				actionTextColor = 0xffffff;
				graphics.setColor(0x0000ff);
				graphics.fillRect(primaryAction.x, bottomY, primaryAction.width, actionBarImage.getHeight());
			} else {
				graphics.drawImage(actionBarImage, primaryAction.x, bottomY, Graphics.LEFT | Graphics.TOP);
			}

			if (!commandActive) {
				graphics.setColor(0x0000ff);
			}
			graphics.setColor(actionTextColor);

			// All action lines share one x, which centres the first line in boldMediumFont.
			int actionX = ((screenWidth - boldMediumFont.stringWidth(primaryAction.lines[0])) / 2);
			int actionY = plainSmallHeight / 2;
			for (int lineIndex = 0; lineIndex < primaryAction.lines.length; ++lineIndex) {
				graphics.setFont(boldMediumFont);
				graphics.drawString(primaryAction.lines[lineIndex], actionX, bottomY + actionY, Graphics.LEFT | Graphics.TOP);
				actionY += boldSmallHeight;
			}
		}
	}

	/**
	 * Entry point for painting. An expansion left pointing past the end, for example after rows
	 * were removed, is cleared before drawing. Out-of-memory errors are caught and recorded with
	 * event code 2.
	 */
	public final void paint(Graphics graphics) {

		if (graphics == null) {
			return;
		}

		try {

			if (selectedIndex >= items.size()) {
				selectItem(-1);
			}

			paintList(graphics);

		} catch (OutOfMemoryError ignore) {
			ignore.printStackTrace();
            screenManager.recordEvent(2);
		}
	}

	/**
	 * Passes commands to the base screen; out-of-memory errors are recorded with event code 3.
	 */
	public void commandAction(Command command, Displayable displayable) {

		try {

			super.commandAction(command, displayable);

		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			screenManager.recordEvent(3);
		}
	}

	/**
	 * Adds the given object itself at the end; appendCopy adds a new MenuItem2 built from it.
	 */
	public final void appendItem(MenuItem2 newItem) {
		insertItem(newItem, -1);
	}

	public final void appendCopy(MenuItem2 copy) {
		copy = new MenuItem2(copy);
		insertItem(copy, -1);
	}

	/**
	 * atIndex is -1 to append, or an index from 0 to items.size(). Every row from atIndex on moves
	 * down by the new height. For example, three rows of height 32 at y 0, 32 and 64, with a
	 * 48-pixel row inserted at index 1, give it y 32, move the others to 80 and 112, and raise
	 * contentHeight from 96 to 144.
	 */
	public final void insertItem(MenuItem2 newItem, int atIndex) {

		hideActions = false;

		if (atIndex == -1) {
			// Each row's y is the sum of the heights of all rows before it, and contentHeight is
			// the total. Appending keeps this true with no other changes.
			newItem.y = contentHeight;
			contentHeight += newItem.height;
			items.addElement(newItem);
		} else {
			if (atIndex < items.size()) {
				newItem.y = ((MenuItem2) items.elementAt(atIndex)).y;
			} else {
				newItem.y = contentHeight;
			}

			for (int i = atIndex; i < items.size(); ++i) {
				((MenuItem2) items.elementAt(i)).y += newItem.height;
			}

			contentHeight += newItem.height;

			items.insertElementAt(newItem, atIndex);
		}

		// keep at most 30 items; drop the oldest one
		if (items.size() > 30) {
			MenuItem2 first;
			first = (MenuItem2) items.elementAt(0);
			items.removeElementAt(0);

			int i;
			for (i = 0; i < items.size(); ++i) {
				MenuItem2 check = (MenuItem2) items.elementAt(i);
				check.y -= first.height;
			}

			contentHeight -= first.height;
			scrollTop -= first.height;

			if (currentIndex() - 1 < 0) {
				focusItem(0);
				return;
			}

			navigateTo(currentIndex() - 1);
		}
	}

	/**
	 * Wraps text into lines with currentFont and returns a row whose height fits them. It returns
	 * null for null or blank text or when no line comes out. wrapText returns the next start index
	 * or -1, and the loop also stops when that index does not move forward.
	 */
	final MenuItem2 createItem(String text) {

		if (text == null || text.trim().length() <= 0) {
			return null;
		}

		int index;
		int length;
		int nextIndex;
		MenuItem2 item;
		Vector lines;
		index = 0;
		length = text.length();
		lines = new Vector();

		while (index < length) {
			nextIndex = wrapText(text, index, lines, currentFont);

			if (nextIndex == -1 || nextIndex <= index) {
				break;
			}

			index = nextIndex;
		}

		if (lines.isEmpty()) {
			return null;
		}

		item = new MenuItem2();
		item.lines = new String[lines.size()];
		item.y = 0;
		item.width = width;
		// One boldSmallHeight beyond the wrapped lines is reserved as padding. For example, 3 lines
		// at boldSmallHeight 16 give 64.
		item.height = boldSmallHeight * (lines.size() + 1);
        item.scrollPosition = 0;

        for (int i = 0; i < lines.size(); ++i) {
			item.lines[i] = (String) lines.elementAt(i);
		}

		item.text = text;
		return item;
	}

	/**
	 * Up from the action bar focuses the last row. In an expanded row, Up first leaves the tokens
	 * and moves to the row above (expanded), or focuses row 0. With no token focused, it goes back
	 * to the first page of text. In focus mode, Up moves one row up; MenuScreen wraps from row 0
	 * to the last row.
	 */
	final void moveUp() {
		
		if (commandActive) {
			focusItem(items.size() -1);
			return;
		}
		
		if (selectedIndex != -1) {

			if (selectedPart != null) {
				selectedPart = null;
				if (selectedIndex == 0) {
					focusItem(0);
				} else {
					selectItem(selectedIndex - 1);
				}
			} else {
				textOffset = 0;
				requestRepaint();
			}
		} else {
			if (currentIndex() == -1) {
				// With nothing current, this focuses the first row whose top is below the current
				// scroll position.
				scrollToLine(0);
			} else if (currentIndex() > 0) {
				navigateTo(currentIndex() - 1);
			} else if (currentIndex() == 0 && this instanceof MenuScreen) {
				navigateTo(items.size() - 1);
			}
		}
	}

	/**
	 * Gives the action bar the focus and clears every row state.
	 */
	private void showActions() {
		commandActive = true;
		selectedIndex = -1;
		focusIndex = -1;
		selectedPart = null;
		requestRepaint();
	}

	/**
	 * In an expanded row with tokens, Down first focuses token 0, then token 1 if there is one,
	 * and only then leaves the row. After the last row, MenuScreen wraps to row 0; other screens
	 * move to the action bar, or stay on the last row when there is none.
	 */
	final void moveDown() {

		if (items.isEmpty() && this.primaryAction != null) {
			showActions();
			requestRepaint();
			return;
		}
		
		MenuItem2 item;

		if (selectedIndex != -1) {
			item = (MenuItem2) items.elementAt(selectedIndex);

			if (item.tokens != null) {
				if (selectedPart == null) {
					selectedPart = item.tokens[0];
					requestRepaint();
					return;
				} else if (item.tokens.length == 2 && selectedPart != item.tokens[1]) {
					selectedPart = item.tokens[1];
					requestRepaint();
					return;
				}
			}
		}

		if (currentIndex() == -1) {
			if (commandActive) {
				return;
			}
			scrollToLine(0);
		} else if (currentIndex() < items.size() - 1) {
			navigateTo(currentIndex() + 1);
		} else if (!items.isEmpty()) {

			if (commandActive) {
				return;
			}

			if (currentIndex() == items.size() - 1) {
				if (this instanceof MenuScreen) {
					navigateTo(0);
				} else {
					focusIndex = -1;
					selectedIndex = -1;

					if (this.primaryAction != null) {
						showActions();
					} else {
						focusItem(items.size() - 1);
					}

					requestRepaint();
				}
			}
		}
	}

	/**
	 * Left steps from token 1 to token 0, and from token 0 or a row with no token back to plain
	 * focus on the same row. In focus mode it focuses the first row whose top is at most one
	 * screen height above scrollTop, which is about a page up; otherwise it focuses row 0.
	 */
	private void moveLeft() {

		if (items.isEmpty() && this.primaryAction != null) {
			showActions();
			requestRepaint();
			return;
		}

		MenuItem2 item;

		if (selectedIndex != -1) {
			item = (MenuItem2) items.elementAt(selectedIndex);

			if (item.tokens != null && selectedPart != null) {

				if (item.tokens.length == 1 || selectedPart == item.tokens[0]) {
					focusItem(selectedIndex);
					return;
				}

				selectedPart = item.tokens[0];
				requestRepaint();
				return;
			}

			focusItem(selectedIndex);
			return;
		}

		// focus the first item within one page above the current scroll position
		for (int i = 0; i < items.size() - 1; ++i) {
			item = (MenuItem2) items.elementAt(i);

			if (item.y >= (scrollTop - (screenHeight)))
			{
				focusItem(i);
				return;
			}
		}

		focusItem(0);
	}

	/**
	 * Right steps from token 0 to token 1, then from the last token to focus on the next row. Past
	 * the last row that index equals items.size(), so focusItem opens the action bar.
	 */
	private void moveRight() {

		if (items.isEmpty() && this.primaryAction != null) {
			showActions();
			requestRepaint();
			return;
		}

		MenuItem2 item;

		if (selectedIndex != -1) {
			item = (MenuItem2) items.elementAt(selectedIndex);

			if (item.tokens != null && selectedPart != null) {

				if (item.tokens.length == 1 || selectedPart == item.tokens[1]) {
					focusItem(selectedIndex + 1);
					return;
				}

				selectedPart = item.tokens[1];
				requestRepaint();
				return;
			}

			if (selectedIndex < items.size() - 1) {
				focusItem(selectedIndex + 1);
			} else {
				
				if (this instanceof MenuScreen) {
					focusItem(items.size() - 1);
					return;
				} else {
					focusIndex = -1;
					selectedIndex = -1;					
					
					if (this.primaryAction != null) {
						showActions();
					} else {
						focusItem(items.size() - 1);
					}
					
					requestRepaint();
				}
			}

			return;
		}

		// In focus mode, MenuScreen jumps to the last row. Other screens focus the last row whose
		// top is still on screen, checking from the bottom, and move to the action bar when the
		// last row already has focus.
		if (this instanceof MenuScreen) {
			focusItem(items.size() - 1);
			return;
		}

		if (commandActive) {
			return;
		}

		if (focusIndex == items.size() - 1) {
			if (this.primaryAction != null) {
				showActions();
			}
			return;
		} else {
			focusIndex = -1;
			selectedIndex = -1;
		}

		// The loop stops before row 0, so if only row 0 is visible, control falls through to the
		// action bar.
		for (int i = items.size() - 1; i > 0; --i) {
			item = (MenuItem2) items.elementAt(i);

			if (item.y <= scrollTop + screenHeight - (boldMediumHeight << 1))
			{
				focusItem(i);
				return;
			}
		}

		if (this.primaryAction != null) {
			showActions();
		}
		requestRepaint();
	}

	/**
	 * Fire acts in order of state. A focused token 0 opens the row's link; any other token toggles
	 * the row's Feed on or off. An expanded row pages through its description, and on the last
	 * page focuses token 0. On the last row of a screen with actions it moves to the action bar. A
	 * focused row is expanded. The action bar only leaves command mode.
	 */
	final void confirm() {

		MenuItem2 item;

		if (selectedPart != null && selectedIndex != -1) {
			item = (MenuItem2) items.elementAt(selectedIndex);

			if (item.tokens[0] == selectedPart) {
				activate(item);
			} else if (item.content != null && item.content instanceof Feed) {

				Feed feed = (Feed) item.content;
				if (feed.enabled) {
					feed.setEnabled(false);
				} else {
					feed.setEnabled(true);
				}

				requestRepaint();
			}
			return;
		}

		if (selectedIndex != -1) {

			item = (MenuItem2) items.elementAt(selectedIndex);

			// With no text pages left, confirm does nothing except on the last row of a screen with
			// actions, where it moves on to the action bar.
			if (item.descriptionLines == null || (textOffset + item.pageLines >= item.descriptionLines.size())) {
				if (selectedIndex >= items.size() - 1 && this.primaryAction != null) {
					focusIndex = -1;
					selectedIndex = -1;
					showActions();					
					requestRepaint();
				}
				return;
			}

			textOffset += item.pageLines;

			if (item.tokens != null && item.tokens.length > 0 && (item.descriptionLines == null || (textOffset + item.pageLines >= item.descriptionLines.size()))) {
				selectedPart = item.tokens[0];
			}

			requestRepaint();
			return;
		}

		if (focusIndex != -1) {
			selectItem(currentIndex());
			return;
		}

		if (commandActive) {
			clearCommandMode();
			return;
		}
	}

	final void back() {
	}

	/**
	 * Stops any key repeat; a press that no case handled opens the menu when the key is released.
	 */
	public void onKeyReleased(int keyCode) {
		scroller.stopRepeat();

		if (unhandledKey) {
			screenManager.showMenu();
		}

		unhandledKey = false;
	}

	/**
	 * Game actions are tried first; number keys 2, 4, 5, 6 and 8 then act as up, left, fire, right
	 * and down. Any other key sets unhandledKey.
	 */
	public void onKeyPressed(int keyCode) {

		int action;
		Canvas canvas;

		scroller.stopRepeat();

		canvas = screenManager.getCanvas();
		action = canvas.getGameAction(keyCode);
		unhandledKey = false;

		switch (action) {
			case Canvas.FIRE:
				confirm();
				return;

			case Canvas.LEFT:
				moveLeft();
				return;

			case Canvas.RIGHT:
				moveRight();
				return;

			case Canvas.UP:
				moveUp();
				return;

			case Canvas.DOWN:
				moveDown();
				return;

		}

		switch (keyCode) {
			case Canvas.KEY_NUM2:
				moveUp();
				return;

			case Canvas.KEY_NUM5:
				confirm();
				return;

			case Canvas.KEY_NUM4:
				moveLeft();
				return;

			case Canvas.KEY_NUM8:
				moveDown();
				return;

			case Canvas.KEY_NUM6:
				moveRight();
				return;
		}

		unhandledKey = true;
	}

	/**
	 * Held Left and Right jump to the first and last rows, and held Up and Down hand off to the
	 * scroller's repeat. It does nothing with an empty list or on the action bar.
	 */
	public final void onKeyRepeated(int keyCode) {

		if (items.isEmpty()) {
			return;
		}

		if (commandActive) {
			return;
		}

		Canvas canvas;
		int action;

		canvas = screenManager.getCanvas();
		action = canvas.getGameAction(keyCode);

		switch (action) {
			case Canvas.FIRE:
				return;

			case Canvas.LEFT:
				navigateTo(0);
				return;

			case Canvas.RIGHT:
				navigateTo(items.size() - 1);
				return;

			case Canvas.UP:
				scroller.scrollUp();
				return;

            case Canvas.DOWN:
				scroller.scrollDown();
				return;
		}

		switch (keyCode) {
			case Canvas.KEY_NUM2:
                scroller.scrollUp();
                return;

			case Canvas.KEY_NUM4:
				navigateTo(0);
				return;

			case Canvas.KEY_NUM8:
				scroller.scrollDown();
				return;

			case Canvas.KEY_NUM6:
				navigateTo(items.size() - 1);
				return;
		}
	}

	/**
	 * A row's callback on entry only refreshes focus on the current row.
	 */
	public void onEntry(MenuItem2 entry) {
		focusItem(currentIndex());
	}

	/**
	 * Starts the animation task only when none runs and the list has rows.
	 */
	void startFling() {

		if (items.isEmpty()) {
			return;
		}

		// Only one animation task runs at a time. A second call while one is active leaves the
		// running fling as it is.
		if (flingAnimation == null) {
			dragHistoryCount = 0;
			flingAnimation = screenManager.scheduleTask(this, 50, 50);
		}
	}

	/**
	 * Cancels the task and clears the handle so that the next startFling can schedule a new one.
	 */
	private boolean stopFling() {

		if (flingAnimation != null) {
			screenManager.cancelTask(flingAnimation);
			flingAnimation = null;
		}

		return true;
	}

	/**
	 * One animation step, tried in order: follow a drag, snap toward a target, spring back from
	 * negative scroll, continue a fling, or stop. Each step repaints.
	 */
	public void tick() {

		int dragDistance = pressY - touchY;

        if (dragging) {
			scrollTop = pressScrollY + dragDistance;

			// shift the pointer history to estimate the fling velocity
			int historyIndex = dragHistoryCount;
			while (historyIndex > 0) {
				yHistory[historyIndex] = yHistory[historyIndex - 1];
				xHistory[historyIndex] = xHistory[historyIndex - 1];
				--historyIndex;
			}

			// Velocity is the distance from the oldest kept sample to the current pointer, divided
			// by the number of samples. For example, 300 then 240 with three samples gives 60 / 4
			// = 15 per tick.
			scrollVelocity = (yHistory[dragHistoryCount] - touchY) / (dragHistoryCount + 1);

			if (dragHistoryCount < 3) {
				dragHistoryCount++;
			}

			yHistory[0] = touchY;
			xHistory[0] = touchX;

		} else if (snapToTarget) {
			// While snapping, touchY holds the target scroll offset set by startSnapTo, not a
			// pointer position. The gap halves each tick and jumps to the target once it is within
			// boldSmallHeight / 2.
			int diff = touchY - scrollTop;
			if (Math.abs(diff) <= boldSmallHeight / 2) {
				scrollTop = touchY;
				scrollVelocity = 0;
				stopFling();
				touchY = 0;
			} else {
				scrollTop += diff / 2;
			}
		} else if (scrollTop < 0) {
			// Negative scroll halves each tick, for example -40, -20, -10, -5, and becomes 0 once
			// within boldSmallHeight / 2.
			scrollTop -= scrollTop / 2;

			if (Math.abs(scrollTop) <= boldSmallHeight / 2) {
				scrollTop = 0;
				stopFling();
			}
		} else if (Math.abs(scrollVelocity) >= boldSmallHeight / 2) {

			// The fling decays to 80% each tick, for example 40 → 32 → 25, until it drops below
			// boldSmallHeight / 2 and the animation stops.
			scrollVelocity = (scrollVelocity * 80) / 100;
			scrollTop += scrollVelocity;
		} else {

			stopFling();
		}

		requestRepaint();
	}

	/**
	 * A press on the header band, which shrinks as the list scrolls, or on the top-right corner
	 * sets unhandledKey. Other presses are hit-tested with y measured from below the header band.
	 * The pointer position and scroll are then saved as the drag baseline.
	 */
	public void onPointerPressed(int touchX, int touchY) {
		
		scroller.stopRepeat();
		pressedIndex = -1;

		if (touchY < (BaseScreen.boldMediumFont.getHeight() << 1) - scrollTop || (touchX >= screenManager.getWidth() - boldMediumHeight * 3 && touchY < boldMediumHeight << 1)) {
			unhandledKey = true;
		}		
		else {
			pressedIndex = hitTest(touchX, touchY - (boldMediumHeight << 1));
			focusIndex = pressedIndex;
		}

		snapToTarget = false;
		dragging = false;
		xHistory[0] = touchX;
		this.touchX = touchX;
		yHistory[0] = touchY;
		this.touchY = touchY;
		pressY = touchY;
		pressScrollY = scrollTop;
		pressTime = System.currentTimeMillis();

		requestRepaint();
	}

	/**
	 * Acts on the state left by the press and by onPointerReleased. When dragging is set, a
	 * gesture within 200 ms of the press moves the expansion one row on the selected row, or else
	 * moves focus up about a screen or to the last visible row, and dragging is then cleared.
	 * Otherwise the event acts like a tap on whatever the press hit.
	 */
	public void onPointerDragged(int touchX, int touchY) {

		if (dragging) {

			// a quick swipe moves the selection or jumps by a page
			if (System.currentTimeMillis() - pressTime <= 200) {

				if (selectedIndex != -1 && pressedIndex == selectedIndex) {
					// Pointer movement down the screen moves to the row above; movement up moves
					// to the row below.
					if (pressY - touchY < 0) {
						if (selectedIndex > 0) {
							selectItem(selectedIndex - 1);
						}
					} else {
						if (selectedIndex < items.size()-1) {
							selectItem(selectedIndex + 1);
						}
					}
				} else if (pressY - touchY < 0) {
					scrollToLine(-screenHeight);
				} else {
					for (int i = items.size() - 1; i > 0; --i) {
						MenuItem2 item = (MenuItem2) items.elementAt(i);
						if (item.y <= scrollTop + screenHeight - (boldMediumHeight << 1))
						{
							focusItem(i);
							return;
						}
					}
				}
			}

			dragging = false;

			if (selectedIndex != -1) {
				pressedIndex = -1;
			}
		}
		else if (unhandledKey) {
			screenManager.showMenu();
		}		
		else if (this.focusIndex == -1) {
			// Nothing focused: a tap only leaves the action bar.
			if (this.commandActive) {
				clearCommandMode();
			}			
		}
		else if (selectedPart != null) {
			// A focused token from hitTest is activated the same way confirm does it, and is then
			// released.
			MenuItem2 item = (MenuItem2) items.elementAt(selectedIndex);

			if (item.tokens[0] == selectedPart) {
				activate(item);
			} else if (item.content != null && item.content instanceof Feed) {

				Feed feed = (Feed) item.content;
				if (feed.enabled) {
					feed.setEnabled(false);
				} else {
					feed.setEnabled(true);
				}
			}

			selectedPart = null;
			requestRepaint();
		}
		else if (focusIndex == selectedIndex && !(this instanceof MediaMenu)) {
			MenuItem2 item = (MenuItem2) items.elementAt(selectedIndex);

			if (item.descriptionLines != null && (textOffset + item.pageLines < item.descriptionLines.size())) {

				textOffset += item.pageLines;

				if (item.tokens != null && item.tokens.length > 0 && (item.descriptionLines == null || (textOffset + item.pageLines >= item.descriptionLines.size()))) {
					selectedPart = item.tokens[0];
				}
				requestRepaint();
			} else {
				if (this.focusIndex >= this.items.size() - 1) {
					this.focusItem(this.items.size() - 1);
				} else {
					this.focusItem(this.focusIndex + 1);
				}
			}
		} else {
			selectItem(focusIndex);
		}

		unhandledKey = false;
	}

	/**
	 * Opens the row's link through the screen manager; subclasses can override this.
	 */
	public void activate(MenuItem2 item) {
		screenManager.navigate(item.link);
	}

	/**
	 * Only the first release after a press is checked; it compares the pointer with the position
	 * saved by the press.
	 */
	public void onPointerReleased(int touchX, int touchY) {

		this.touchY = touchY;
		this.touchX = touchX;
		if (!dragging) {
			int dragHeightY = this.touchY - yHistory[0];
			int dragHeightX = this.touchX - xHistory[0];

			// Movement larger than one boldSmallHeight on either axis counts as a drag and starts
			// the scroll animation. A back-marked gesture only repaints.
			if (Math.abs(dragHeightY) > boldSmallHeight || Math.abs(dragHeightX) > boldSmallHeight) {
				dragging = true;
				this.selectedPart = null;
				if (!unhandledKey) {
					startFling();
				} else {
					requestRepaint();
				}
			}
		}
	}

	/**
	 * touchY is measured from below the header band; adding scrollTop gives a content y. The
	 * selected row spans its height plus expandedHeight, ignoring x. A touch in its last
	 * lineSpacing picks a token, token 0 on the left half or when it is the only one. Later rows
	 * are compared with y less that expansion. A miss clears selection and focus, and a hit just
	 * under the last row within the bar's width opens the action bar.
	 */
	final int hitTest(int touchX, int touchY) {

		int scrolledY = scrollTop + touchY;
		int offset = 0;
		selectedPart = null;
		this.commandActive = false;
		
		if (items.isEmpty() && this.primaryAction != null) {
			showActions();
			return -1;
		}		

		MenuItem2 bottom = null;
		for (int i = 0; i < items.size(); ++i) {
			MenuItem2 item = (MenuItem2) items.elementAt(i);
			bottom = item;
			if (selectedIndex == i) {
				offset = item.expandedHeight;

				if ((scrolledY > item.y) && (scrolledY < item.y + item.height + offset)) {
					if (item.tokens != null && (scrolledY > item.y + item.height + offset - lineSpacing)) {
						if (item.tokens.length == 1 || touchX < (screenManager.getWidth() / 2)) {
							selectedPart = item.tokens[0];
						} else {
							selectedPart = item.tokens[1];
						}
					}

					onItemFocused(i);
					return i;
				}
			} else if ((scrolledY - offset > item.y) && (scrolledY - offset < item.y + item.height) && (touchX > item.x) && (touchX < item.x + item.width)) {
				onItemFocused(i);
				return i;
			}
		}

		selectedIndex = -1;
		focusIndex = -1;		
		
		if (	bottom != null 
				&& primaryAction != null
				&& (scrolledY - offset > bottom.y + bottom.height) 
				&& (scrolledY - offset < bottom.y + bottom.height + primaryAction.height) && (touchX > primaryAction.x) 
				&& (touchX < primaryAction.x + primaryAction.width)) {
			showActions();
		}
		


		return -1;
	}

	/**
	 * touchY doubles as the snap target here, which tick reads while snapToTarget is set.
	 */
	private void startSnapTo(int y) {
		snapToTarget = true;
		touchY = y;
		dragging = false;
		startFling();
	}

	/**
	 * Focuses the first row whose top lies below scrollTop + offset, with rows after the expanded
	 * one shifted by its expansion. Otherwise it focuses the last row. For example, scrollTop 200
	 * and offset -320 compare against -120, so row 0 gets focus.
	 */
	private void scrollToLine(int offset) {
		int withOffset = 0;
		for (int i = 0; i < items.size(); ++i) {
			MenuItem2 item = (MenuItem2) items.elementAt(i);
			if (scrollTop + offset < (item.y) + (withOffset)) {
				focusItem(i);
				return;
			} else if (selectedIndex == i) {
				withOffset = item.expandedHeight;
			}
		}

		if (!items.isEmpty()) {
			focusItem(items.size() - 1);
		}
	}

	/**
	 * Fills item.descriptionLines with text wrapped in plainSmallFont. Every wrapped line is
	 * stored, but only those that fit below the row grow expandedHeight and pageLines. Both are
	 * added to existing values, so a second call on the same item increases them again.
	 */
	final void wrapText(MenuItem2 item, String text) {
		int index;
		int length;
		int nextIndex;

		index = 0;
		length = text.length();
		item.descriptionLines = new Vector();

		while (index < length) {
			nextIndex = wrapText(text, index, item.descriptionLines, plainSmallFont);

			// grow the expanded area only while it still fits on the screen
			if ((item.height + item.expandedHeight + lineSpacing < screenHeight - (boldMediumHeight << 1) - boldSmallHeight)) {
				// item.expandedHeight is what the selected row grows by, one plainSmallHeight per
				// wrapped line that fits. item.pageLines counts those lines, which is how many
				// lines make up one page. For example, plainSmallHeight 14 with 3 lines that fit
				// gives 3 * 14 + 7 = 49.
				item.expandedHeight += plainSmallHeight;
				item.pageLines++;
			}

			index = nextIndex;
		}

		// Half a line of padding closes the expanded area.
		item.expandedHeight += (plainSmallHeight / 2);
	}

	/**
	 * Leaves command mode only; nothing is activated and no repaint is asked for.
	 */
	public void clearCommandMode() {
		commandActive = false;
	}

	/**
	 * item.parent must be a Feed. A row counts as checked when its order is at or below the feed's
	 * mark; with mark 5, orders up to 5 are checked.
	 */
	static boolean isChecked(MenuItem2 item) {
		if (item.order <= ((Feed) item.parent).mark) {
			return true;
		}
		return false;
	}

	/**
	 * Screens that are not a Feed report 0 without looking at their rows.
	 */
	final int countUnchecked() {
		if (!(this instanceof Feed)) {
			return 0;
		}

		MenuItem2 item;
		int count = 0;

		for (int i = 0; i < items.size(); ++i) {
			item = (MenuItem2) items.elementAt(i);
			if (!isChecked(item)) {
				++count;
			}
		}

		return count;
	}
}
