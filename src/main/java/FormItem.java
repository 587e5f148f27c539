/*
 * Draws and sizes a form element whose look depends on its type byte, and turns key and pointer
 * events into focus changes or a command sent to itemListener.dismiss. validate fixes the size
 * from getFixedSize or getPreferredSize, and paint dispatches by type to inline code, paintToggle
 * or paintRoundedText. Wrapped text is cached in lines, and setText and applyPendingText reset it
 * so the next validate or paint rewraps it. Text is staged with setPendingText and committed by
 * applyPendingText. The pressed flag links onKeyEvent to the notifyEvent that follows it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A form element whose drawing and preferred size depend on type: 1 is a wrapped text box, 2 and 3
 * are toggles (3 square, 2 round), 4 and 8 show the caption, and 5 to 7 are rounded text boxes.
 */
public final class FormItem extends UiComponent {
	/**
	 * Stored and returned only; nothing in this class draws it.
	 */
	private String hint;
	private String text;
	/**
	 * Staged by setPendingText and read only by applyPendingText, which never clears it.
	 */
	private String pendingText;
	private String caption;
	private boolean enabled = true;
	private int maxWidth = 1000;
	/**
	 * Selects drawing, sizing and event behaviour; the no-argument constructor keeps 1.
	 */
	private byte type = 1;
	/**
	 * Multiplied by the width of 'W' to get the preferred width of type 1.
	 */
	private int charColumns = 200;
	/**
	 * Only stored and returned here; no sizing in this class reads it.
	 */
	private int minWidth = 100;
	/**
	 * Caps how many wrapped lines types 1 and 5 to 7 draw, and scales the preferred height of
	 * types 1 and 4 to 8.
	 */
	private int rows = 1;
	private boolean highlighted = false;
	private int flags = 0;
	/**
	 * Cached wrapped text; null means the next validate (type 1) or paint of a text type rebuilds
	 * it.
	 */
	private Vector lines = null;
	/**
	 * Set by onKeyEvent and cleared by notifyEvent, so a command fires only for a key whose press
	 * reached this item.
	 */
	private boolean pressed = false;
	
	public FormItem() {
	
	}
	
	public FormItem(byte type) {
		this.type = type;
		// Only this constructor loads the theme font, and only when no font is set yet.
		if (this.font == null) {
			this.font = AppContext.getTheme().getFont("font");
		}
	}
	
	/**
	 * The size comes from getFixedSize when it is non-null, otherwise from getPreferredSize.
	 * Width and height are copied only while both are still zero, so a size set earlier is kept.
	 */
	public final void validate() {
		int[] dims;
		if ((dims = this.getFixedSize()) == null) {
			dims = this.getPreferredSize();
		}
		
		// Only type 1 rewraps here, so types 5 to 7 keep any cached lines until paintRoundedText
		// finds them null.
		if (this.type == 1) {
			lines = TextWrapper.wrapText(this.text, this.font, dims[0], dims[0]);
		}
		if (this.width == 0 && this.height == 0) {
			this.width = dims[0];
			this.height = dims[1];
		}
		this.valid = true;
	}
	
	public final boolean isInteractive() {
		return enabled;
	}
	
	public final void paint(Graphics graphics) {
		switch (this.type) {
			case 1: {
				// Lines are rebuilt lazily after setText or applyPendingText has cleared them,
				// with the same width as validate.
				if (this.lines == null) {
					int[] dims;
					if ((dims = this.getFixedSize()) == null) {
						dims = this.getPreferredSize();
					}
					
					this.lines = TextWrapper.wrapText(this.text, this.font, dims[0], dims[0]);
				}
				
				// vertical is matched against 8, 16 and 32 and sets the y position; horizontal is
				// matched against 1, 2 and 4 and sets the x position.
				int vertical = this.getVerticalAnchor();
				int horizontal = this.getHorizontalAnchor();
				Gradient theme = AppContext.getTheme();
				int boxWidth = this.getWidth();
				int boxHeight = this.getHeight();
				graphics.setFont(this.font);
				Vector wrapped = this.lines;
				int lineHeight = this.font.getHeight();
				int count = wrapped.size();
				int textHeight = lineHeight * wrapped.size();
				// The background is filled, inset two pixels, only when bgColor differs from
				// -16777216.
				if (this.bgColor != -16777216) {
					graphics.setColor(this.bgColor);
					graphics.fillRect(2, 2, boxWidth - 3, boxHeight - 3);
				}
				
				// At most rows lines are drawn even when wrapping produced more, and count stops
				// the loop when there are fewer.
				for (int row = 0; row < count && row < this.rows; ++row) {
					String line = (String) wrapped.elementAt(row);
					// this flag masks the text with asterisks
					if ((this.flags & TextField.PASSWORD) == TextField.PASSWORD) {
						int length = line.length();
						line = "";
						
						for (int n = 0; n < length; ++n) {
							line = line + "*";
						}
					}
					
					int lineX = 0;
					int lineY = 0;
					switch (vertical) {
						case 8:
							// Top: with lineHeight 12, row 1 starts at y 16.
							lineY = lineHeight * row + 4;
							break;
						case 16:
							// Bottom: boxHeight 40 and two wrapped lines of 12 give textHeight 24,
							// so row 0 lands at 40 - 24 + 0 - 4 = 12.
							lineY = boxHeight - textHeight + lineHeight * row - 4;
							break;
						case 32:
							// Centre: the same numbers give 20 - 12 = 8 for row 0; textHeight
							// counts every wrapped line, not only those within rows, so text cut
							// off by rows sits higher.
							lineY = boxHeight / 2 - textHeight / 2 + lineHeight * row;
							break;
						default:
							break;
					}
					
					switch (horizontal) {
						case 1:
							// Each line is centred on its own width, e.g. boxWidth 100 and a
							// 40-pixel line give x 30.
							lineX = boxWidth / 2 - this.font.stringWidth(line) / 2;
							break;
						case 2:
							lineX = boxWidth - this.font.stringWidth(line) - 4;
							break;
						case 4:
							lineX = 4;
							break;
						default:
							break;
					}
					
					graphics.setColor(this.fgColor);
					// lineX and lineY are the top-left corner of the text.
					graphics.drawString(line, lineX, lineY, Graphics.TOP | Graphics.LEFT);
				}
				
				// The border sits two pixels in; focus adds a second rectangle one pixel further
				// out.
				graphics.setColor(theme.getColor("border.color"));
				graphics.drawRect(2, 2, boxWidth - 4, boxHeight - 4);
				if (this.isFocused()) {
					graphics.setColor(theme.getColor("link.active.bg.color"));
					graphics.drawRect(1, 1, boxWidth - 2, boxHeight - 2);
				}
				return;
			}
			case 2:
			case 3:
				this.paintToggle(graphics);
				return;
			case 4: {
				int vertical = this.getVerticalAnchor();
				int horizontal = this.getHorizontalAnchor();
				Gradient theme = AppContext.getTheme();
				int boxWidth = this.getWidth();
				int boxHeight = this.getHeight();
				graphics.setFont(this.font);
				// Fill priority is focus, then highlighted, then a bgColor other than -16777216;
				// the fill covers the whole box with no inset.
				if (this.isFocused()) {
					graphics.setColor(theme.getColor("link.active.bg.color"));
					graphics.fillRect(0, 0, boxWidth, boxHeight);
				} else if (this.highlighted) {
					graphics.setColor(theme.getColor("bg.alt2.color"));
					graphics.fillRect(0, 0, boxWidth, boxHeight);
				} else if (this.bgColor != -16777216) {
					graphics.setColor(this.bgColor);
					graphics.fillRect(0, 0, boxWidth, boxHeight);
				}
				
				int lineHeight = this.font.getHeight();
				int textX = 0;
				int textY = 0;
				// Only the caption is drawn, on one line; e.g. boxHeight 20 and lineHeight 12
				// centre it at y 4.
				switch (vertical) {
					case 8:
						textY = 3;
						break;
					case 16:
						textY = boxHeight - lineHeight - 3;
						break;
					case 32:
						textY = (boxHeight - lineHeight) / 2;
						break;
					default:
						break;
				}
				
				switch (horizontal) {
					case 1:
						textX = boxWidth / 2 - this.font.stringWidth(this.caption) / 2;
						break;
					case 2:
						textX = boxWidth - this.font.stringWidth(this.caption) - 3;
						break;
					case 4:
						textX = 3;
						break;
					default:
						break;
				}
				
				// Focused text switches to link.active.fg.color to pair with the focus fill drawn
				// above.
				if (this.isFocused()) {
					graphics.setColor(theme.getColor("link.active.fg.color"));
				} else {
					graphics.setColor(this.fgColor);
				}
				
				graphics.drawString(this.caption, textX, textY, Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 5:
			case 6:
			case 7:
				this.paintRoundedText(graphics);
				return;
			case 8: {
				int vertical = this.getVerticalAnchor();
				int horizontal = this.getHorizontalAnchor();
				Gradient theme = AppContext.getTheme();
				int boxWidth = this.getWidth();
				int boxHeight = this.getHeight();
				graphics.setFont(this.font);
				// Type 8 always fills with bg.alt2.color whatever bgColor is, and frames the
				// caption with the same border and focus ring as type 1.
				graphics.setColor(theme.getColor("bg.alt2.color"));
				graphics.fillRect(2, 2, boxWidth - 3, boxHeight - 3);
				int lineHeight = this.font.getHeight();
				int textX = 0;
				int textY = 0;
				switch (vertical) {
					case 8:
						textY = 3;
						break;
					case 16:
						textY = boxHeight - lineHeight - 3;
						break;
					case 32:
						textY = (boxHeight - lineHeight) / 2;
						break;
					default:
						break;
				}
				
				switch (horizontal) {
					case 1:
						textX = boxWidth / 2 - this.font.stringWidth(this.caption) / 2;
						break;
					case 2:
						textX = boxWidth - this.font.stringWidth(this.caption) - 3;
						break;
					case 4:
						textX = 3;
						break;
					default:
						break;
				}
				
				if (!this.isFocused()) {
					graphics.setColor(this.fgColor);
				} else {
					graphics.setColor(theme.getColor("link.active.fg.color"));
				}
				
				graphics.drawString(this.caption, textX, textY, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(theme.getColor("border.color"));
				graphics.drawRect(2, 2, boxWidth - 4, boxHeight - 4);
				if (this.isFocused()) {
					graphics.setColor(theme.getColor("link.active.bg.color"));
					graphics.drawRect(1, 1, boxWidth - 2, boxHeight - 2);
				}
				break;
			}
			default:
				break;
		}
		
	}
	
	/**
	 * Draws types 5 to 7 like type 1 but in rounded rectangles, always filling a background
	 * (bgColor, or bg.alt2.color when bgColor is -16777216) and colouring the text by focus.
	 */
	private void paintRoundedText(Graphics graphics) {
		if (this.lines == null) {
			int[] dims;
			if ((dims = this.getFixedSize()) == null) {
				dims = this.getPreferredSize();
			}
			
			this.lines = TextWrapper.wrapText(this.text, this.font, dims[0], dims[1]);
		}
		
		int vertical = this.getVerticalAnchor();
		int horizontal = this.getHorizontalAnchor();
		Gradient theme = AppContext.getTheme();
		int boxWidth = this.getWidth();
		int boxHeight = this.getHeight();
		graphics.setFont(this.font);
		Vector wrapped = this.lines;
		if (this.bgColor != -16777216) {
			graphics.setColor(this.bgColor);
		} else {
			graphics.setColor(theme.getColor("bg.alt2.color"));
		}
		
		graphics.fillRoundRect(2, 2, boxWidth - 4, boxHeight - 4, 6, 6);
		int lineHeight = this.font.getHeight();
		int count = wrapped.size();
		int textHeight = lineHeight * wrapped.size();
		for (int row = 0; row < count && row < this.rows; ++row) {
			String line = (String) wrapped.elementAt(row);
			// this flag masks the text with asterisks
			if ((this.flags & TextField.PASSWORD) == TextField.PASSWORD) {
				int length = line.length();
				line = "";
				
				for (int n = 0; n < length; ++n) {
					line = line + "*";
				}
			}
			
			int lineX = 0;
			int lineY = 0;
			switch (vertical) {
				case 8:
					lineY = lineHeight * row + 4;
					break;
				case 16:
					lineY = boxHeight - textHeight + lineHeight * row - 4;
					break;
				case 32:
					lineY = boxHeight / 2 - textHeight / 2 + lineHeight * row;
					break;
				default:
					break;
			}
			
			switch (horizontal) {
				case 1:
					lineX = boxWidth / 2 - this.font.stringWidth(line) / 2;
					break;
				case 2:
					lineX = boxWidth - this.font.stringWidth(line) - 4;
					break;
				case 4:
					lineX = 4;
					break;
				default:
					break;
			}
			
			if (!this.isFocused()) {
				graphics.setColor(this.fgColor);
			} else {
				graphics.setColor(theme.getColor("link.active.fg.color"));
			}
			
			graphics.drawString(line, lineX, lineY, Graphics.TOP | Graphics.LEFT);
		}
		
		// When focused the outer ring is drawn and the colour stays active, so the inner outline
		// after this branch also takes the focus colour; otherwise only border.color is set for
		// it.
		if (this.isFocused()) {
			graphics.setColor(theme.getColor("link.active.bg.color"));
			graphics.drawRoundRect(1, 1, boxWidth - 2, boxHeight - 2, 8, 8);
		} else {
			graphics.setColor(theme.getColor("border.color"));
		}
		
		graphics.drawRoundRect(2, 2, boxWidth - 4, boxHeight - 4, 6, 6);
	}
	
	/**
	 * The size comes from getFixedSize when set, otherwise from width and height. A
	 * highlighted toggle draws a border-coloured block or disc inset three pixels inside its fill.
	 */
	private void paintToggle(Graphics graphics) {
		Gradient theme = AppContext.getTheme();
		int boxWidth;
		int boxHeight;
		if (this.getFixedSize() == null) {
			boxWidth = this.getWidth();
			boxHeight = this.getHeight();
		} else {
			boxWidth = this.getFixedSize()[0];
			boxHeight = this.getFixedSize()[1];
		}
		
		// Type 3 is square; every other type reaching here is round.
		if (this.type == 3) {
			if (this.highlighted) {
				graphics.setColor(theme.getColor("bg.alt1.color"));
				// With a 16x16 box the fill is 12x12 at (2,2) and the inner block 7x7 at (5,5).
				graphics.fillRect(2, 2, boxWidth - 4, boxHeight - 4);
				graphics.setColor(theme.getColor("border.color"));
				graphics.fillRect(5, 5, boxWidth - 9, boxHeight - 9);
			} else if (this.bgColor != -16777216) {
				graphics.setColor(this.bgColor);
				graphics.fillRect(2, 2, boxWidth - 4, boxHeight - 4);
			}
			
			graphics.setColor(theme.getColor("border.color"));
			graphics.drawRect(2, 2, boxWidth - 4, boxHeight - 4);
			if (this.isFocused()) {
				graphics.setColor(theme.getColor("link.active.bg.color"));
				graphics.drawRect(1, 1, boxWidth - 2, boxHeight - 2);
				return;
			}
		} else {
			if (this.highlighted) {
				graphics.setColor(theme.getColor("bg.alt1.color"));
				graphics.fillArc(1, 1, boxWidth - 2, boxHeight - 2, 0, 360);
				graphics.setColor(theme.getColor("border.color"));
				graphics.fillArc(4, 4, boxWidth - 8, boxHeight - 8, 0, 360);
			} else if (this.bgColor != -16777216) {
				graphics.setColor(this.bgColor);
				graphics.fillArc(1, 1, boxWidth - 2, boxHeight - 2, 0, 360);
			}
			
			// As in paintRoundedText, the colour chosen here also paints the circle drawn after
			// the branch.
			if (this.isFocused()) {
				graphics.setColor(theme.getColor("link.active.bg.color"));
				graphics.drawArc(1, 1, boxWidth - 2, boxHeight - 2, 0, 360);
			} else {
				graphics.setColor(theme.getColor("border.color"));
			}
			
			// The arc spans 360 degrees, so starting at 90 still gives a full circle.
			graphics.drawArc(2, 2, boxWidth - 4, boxHeight - 4, 90, 360);
		}
	}
	
	/**
	 * For types 2 and 3 the presence of pending text sets highlighted; for other types non-null
	 * pending text replaces text and drops the wrapped lines, while null leaves text alone. Both
	 * paths request a repaint, and a repeated call gives the same result.
	 */
	public final void applyPendingText() {
		if (this.type != 3 && this.type != 2) {
			if (this.pendingText != null) {
				this.text = this.pendingText;
				this.lines = null;
			}
		} else {
			this.highlighted = this.pendingText != null;
		}
		
		this.repaintAll();
	}
	
	public final byte getType() {
		return this.type;
	}
	
	public final void setCharColumns(int columns) {
		this.charColumns = columns;
	}
	
	public final int getMinWidth() {
		return this.minWidth;
	}
	
	public final void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	
	public final String getHint() {
		return this.hint;
	}
	
	public final void setHint(String hintText) {
		this.hint = hintText;
	}
	
	public final String getText() {
		return this.text;
	}
	
	/**
	 * Clearing lines forces a rewrap at the next paint; the stored width and height are not
	 * recalculated.
	 */
	public final void setText(String text) {
		this.text = text;
		this.lines = null;
		this.repaintAll();
	}
	
	public final void setPendingText(String pendingText) {
		this.pendingText = pendingText;
	}
	
	public final int getFlags() {
		return this.flags;
	}
	
	public final void setFlags(int flags) {
		this.flags = flags;
	}
	
	public final void setRows(int rows) {
		this.rows = rows;
	}
	
	/**
	 * Repaints after every focus change so the focus ring or fill updates.
	 */
	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		this.repaintAll();
	}
	
	/**
	 * Type 1 sizes from charColumns, 4 and 8 from the caption, 5 to 7 from the text, and every
	 * other type gets a fixed 16x16.
	 */
	public final int[] getPreferredSize() {
		if (this.type == 1) {
			int preferredWidth;
			// E.g. 'W' 10 pixels wide and the default 200 columns give 2008, capped to the default
			// maxWidth of 1000; the height is font height times rows plus 8.
			if ((preferredWidth = this.font.charWidth('W') * this.charColumns + 8) > this.maxWidth) {
				preferredWidth = this.maxWidth;
			}
			
			return new int[]{preferredWidth, this.font.getHeight() * this.rows + 8};
		} else if (this.type != 5 && this.type != 7 && this.type != 6) {
			if (this.type != 4 && this.type != 8) {
				return new int[]{16, 16};
			} else {
				int available = this.maxWidth - 6;
				int textWidth;
				// A null caption, or one at least as wide as maxWidth - 6, gives a width of exactly
				// maxWidth.
				if (this.caption != null && (textWidth = this.font.stringWidth(this.caption)) < available) {
					available = textWidth;
				}
				
				return new int[]{available + 6, this.font.getHeight() * this.rows + 6};
			}
		} else {
			// Text narrower than maxWidth - 8 gives its own width plus 8, e.g. 300 gives 308; null
			// or wider text gives maxWidth.
			int available = this.maxWidth - 8;
			int textWidth;
			if (this.text != null && (textWidth = this.font.stringWidth(this.text)) < available) {
				available = textWidth;
			}
			
			return new int[]{available + 8, this.font.getHeight() * this.rows + 8};
		}
	}
	
	public final int getPreferredWidth() {
		// Throws until validate has set valid.
		if (!this.valid) {
			throw new IllegalStateException("The element is not validated.");
		} else if (this.getFixedSize() == null) {
			return this.getPreferredSize()[0];
		} else {
			return this.getFixedSize()[0];
		}
	}
	
	/**
	 * Only acts when both a primary command and a listener are set: focus flips, and the command
	 * fires when the item has just become focused, or on every drag for type 5.
	 */
	protected final void onPointerDragged(int x, int y) {
		if (this.primaryCommand != null && this.itemListener != null) {
			this.setFocused(!this.isFocused());
			if (this.isFocused() || this.type == 5) {
				this.itemListener.dismiss(this.primaryCommand, this);
			}
		}
		
		super.onPointerDragged(x, y);
	}
	
	protected final void onKeyEvent(int code) {
		this.pressed = true;
		super.onKeyEvent(code);
	}
	
	protected final void notifyEvent(int code) {
		AppContext.getDisplay();
		int action;
		// Up, left, right and down only toggle focus. Any other action fires the command for type
		// 1, or for FIRE on any type, provided the key was pressed here.
		if ((action = AppContext.getKeyAction(code)) != Canvas.LEFT && action != Canvas.DOWN && action != Canvas.RIGHT && action != Canvas.UP) {
			if (this.primaryCommand != null && this.itemListener != null && (this.type == 1 || action == Canvas.FIRE) && this.pressed) {
				this.itemListener.dismiss(this.primaryCommand, this);
			}
		} else {
			this.setFocused(!this.isFocused());
		}
		
		// Clearing pressed means a later event fires the command only after another onKeyEvent.
		this.pressed = false;
		super.notifyEvent(code);
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isHighlighted() {
		return this.highlighted;
	}
	
	/**
	 * Requests no repaint, unlike setText and applyPendingText.
	 */
	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public final String getCaption() {
		return this.caption;
	}
	
	/**
	 * Stored without resizing; validate keeps the earlier width once it is non-zero.
	 */
	public final void setCaption(String caption) {
		this.caption = caption;
	}
	
	public final void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
