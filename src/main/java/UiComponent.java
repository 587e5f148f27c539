import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base UI component. x and y are relative to the parent, and width and height are never negative.
 */
public class UiComponent {
	/**
	 * Position inside the parent.
	 */
	int x;
	/**
	 * Position inside the parent.
	 */
	int y;
	/**
	 * Size in pixels.
	 */
	protected int width, height;
	/** Object's text label. */
	private String label;
	/** Font used for rendering. */
	protected Font font;
	/** 
	 * Anchor flags used for placing this item. 
	 */
	protected int style;
	/** 
	 * This is the color of the background. 
	 */
	protected int bgColor;
	/** 
	 * This is the color of the foreground. 
	 */
	protected int fgColor;
	protected boolean repaintRequested = false;
	/**
	 * Set once the component is laid out; cleared when it changes and its layout must be
	 * calculated again.
	 */
	protected boolean valid;
	/** Set when a listener or primary command is attached, or commands are enabled. */
	private boolean interactive;
	
	boolean visible = true;
	/** Binding attached to this component. */
	Binding binding = null;
	
	/** Whether this component has focus. */
	boolean focused;
	
	/**
	 * The value -1 marks an unset size. setFixedSize rejects negatives, so only the initial state
	 * reads as unset.
	 */
	private int fixedWidth = -1, fixedHeight = -1;
	
	/**
	 * Creates a new UiComponent with current theme's default values.
	 */
	public UiComponent() {
		// Colors come from the theme current at construction. The theme must be set before any
		// component is created, and a later theme change does not recolor existing components.
		Gradient theme = AppContext.getTheme();
		bgColor = theme.getColor("bg.color");
		fgColor = theme.getColor("fg.color");
	}
	
	/** Item listener. */
	protected Border itemListener;
	/** Key action listener, notified by notifyEvent. */
	protected KeyActionListener eventHandler;
	/** Screen listener. */
	protected ScreenListener screenListener;
	
	/** Primary command. */
	protected Command primaryCommand;
	/** Optional left command. */
	protected Command leftCommand;
	/** Optional right command. */
	protected Command rightCommand;
	
	public void paint(Graphics g) { 
		
	}
	
	/**
	 * Sets the focus of this component.
	 * @param isFocused Has focus.
	 */
	public void setFocused(boolean isFocused) {
		focused = isFocused;
	}
	
	/**
	 * Is this item focused.
	 * 
	 * @return Has focus.
	 */
	public final boolean isFocused() {
		return focused;
	}

	public void validate() {
		valid = true;
	}
	
	public final boolean isValid() {
		return valid;
	}
	
	public final int getHeight() {
		return height;
	}
	/**
	 * Zero is allowed; only negatives throw.
	 */
	public final void setHeight(int height) {
		if (height >= 0) {
			this.height = height;
		}
		else {
			throw new IllegalArgumentException("Height cannot be negative.");
		}
	}
	public final int getWidth() {
		return width;
	}
	public final void setWidth(int width) {
		if (width >= 0) {
			this.width = width;
		}
		else {
			throw new IllegalArgumentException("Width cannot be negative.");
		}
	}

	/**
	 * Associates a Command with a primary command.
	 * @param command Command to set.
	 */
	public final void setPrimaryCommand(Command command) {
		primaryCommand = command;
		// interactive is sticky. Once true, setting every listener and the command back to null
		// does not clear it.
		this.interactive = this.interactive || itemListener != null || this.eventHandler != null || this.screenListener != null || this.primaryCommand != null;
	}
	
	/**
	 * Add an item listener.
	 * 
	 * @param listener Item listener.
	 */
	public final void setItemListener(Border listener) {
		this.itemListener = listener;
		interactive = interactive || this.itemListener != null || this.eventHandler != null || this.screenListener != null || this.primaryCommand != null;
	}
	
	
	public final void setEventHandler(KeyActionListener listener) {
		this.eventHandler = listener;
		interactive = interactive || this.itemListener != null || this.eventHandler != null || this.screenListener != null || this.primaryCommand != null;
	}
	
	
	public final void setScreenListener(ScreenListener listener) {
		this.screenListener = listener;
		interactive = interactive || this.itemListener != null || this.eventHandler != null || this.screenListener != null || this.primaryCommand != null;
	}
	
	/**
	 * Whether a listener or primary command has been set, or commands were enabled.
	 * @return Interactive status.
	 */
	public boolean isInteractive() {
		return interactive;
	}
	
	/**
	 * Checks if point (relative to this component, so translation is not included)
	 * is contained within this component.
	 * 
	 * <p>NOTE: the topleft coordinate (0,0) is included within component.</p>
	 * 
	 * @param tpX x-component
     * @param tpY y-component
	 * @return <code>true</code> if point is within this component
	 */
	public boolean containsPoint(int tpX, int tpY) {
		// Bounds are half-open. With a width of 10, x values 0 through 9 are inside and 10 is not.
		if (tpX >= 0 && tpY >= 0 && tpX < width && tpY < height) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks whether the given area overlaps this component's bounds.
	 * Sums that overflow are treated as no overlap.
	 */
	public final boolean intersects(int startX, int startY, int w, int h) {
		// The area is compared against x and y, which are in parent coordinates, while
		// containsPoint uses local ones. A zero or negative size on either side means no overlap.
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
			return false;
		}
		
		int areaRight = startX + w;
		int areaBottom = startY + h;
		int rightX = width + x;
		int bottomY = height + y;
		
		// Areas that only touch do not overlap. For example, a component with x=10 and width=20
		// against an area with startX=0 and w=10 gives areaRight=10, which is not past 10, so the
		// result is false.
		if (areaRight >= startX && areaRight <= x
				|| areaBottom >= startY && areaBottom <= y
				|| rightX >= x && rightX <= startX
				|| bottomY >= y && bottomY <= startY) {
			return false;
		}

		return true;
	}
	
	public final void repaintAll() {
		// Given in local coordinates. repaintRegion adds the offsets.
		repaintRegion(0, 0, width, height);
	}

	public final int getX() {
		return x;
	}
	
	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return y;
	}
	
	public final void setY(int y) {
		this.y = y;
	}
	
	final void repaintRegion(int x, int y, int width, int height) {
		if (parent != null) {
			// Offsets add up along the parent chain. A child at (5,3) inside a root at (10,20)
			// repaints local (0,0) at (15,23) on the renderer.
			parent.repaintRegion(this.x + x, this.y + y, width, height);
		}
		else {
			AppContext.getInstance().repaintRegion(this.x + x, this.y + y, width, height);
		}
	}
		
	/**
	 * The size set for this component, used in place of its preferred size.
	 * @return Width and height, or null if not set.
	 */
	public final int[] getFixedSize() {
		// Either coordinate being -1 counts as unset.
		if (fixedWidth == -1 || fixedHeight == -1) {
			return null;
		}
		return new int[]{fixedWidth, fixedHeight};
	}
	
	/**
	 * Sets the size and clears the valid flag.
	 */
	public final void setFixedSize(int width, int height) {
		if (width >= 0 && height >= 0) {
			fixedWidth = width;
			fixedHeight = height;
			// A new size means the layout must be validated again.
			valid = false;
		}
		else {
			throw new IllegalArgumentException("Dimensions can not be negative: "+width+"/"+height);
		}
	}

	protected void onPointerPressed(int px, int py) { }
	protected void onPointerDragged(int px, int py) { }
	protected void onKeyEvent(int key) {}
	
	/**
	 * Does nothing when no handler is attached.
	 */
	protected void notifyEvent(int event) {
		if (eventHandler != null) {
			eventHandler.onKeyAction(event, this);
		}
	}
	
	/**
	 * @return the leftCommand
	 */
	public final Command getLeftCommand() {
		return leftCommand;
	}

	/**
	 * @param leftCommand the leftCommand to set
	 */
	public final void setLeftCommand(Command leftCommand) {
		this.leftCommand = leftCommand;
		AppContext.getInstance().validateComponent(this);
	}

	/**
	 * @return the rightCommand
	 */
	public final Command getRightCommand() {
		return rightCommand;
	}

	/**
	 * @param rightCommand the rightCommand to set
	 */
	public final void setRightCommand(Command rightCommand) {
		this.rightCommand = rightCommand;
		AppContext.getInstance().validateComponent(this);
	}

	/**
	 * The parent Component.
	 */
	protected UiComponent parent;
	
	public final UiComponent getParent() {
		return parent;
	}

	/**
	 * Sets the text foreground color.
	 * 
	 * @param color 0x00rrggbb number.
	 */
	public final void setFgColor(int color) {
		this.fgColor = color;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param color 0x00rrggbb number.
	 */
	public final void setBgColor(int color) {
		this.bgColor = color;
	}
	
	/**
	 * Item's lowest size is 0 in both axes, unless otherwise defined.
	 * 
	 * @return Two element array, width and height.
	 */
	public int[] getPreferredSize() {
		return new int[] {0, 0};
	}

	/**
	 * Determine which font is used by this item.
	 * @param font Font to use.
	 */
	public final void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Access the constraints of this object.
	 * @return Rendering constraints.
	 */
	public final int getStyle() {
		return style;
	}

	/**
	 * Sets the anchor flags of this element.
	 * @param style Bitmask with constraints.
	 */
	public final void setStyle(int style) {
		this.style = style;
	}
	
	/**
	 * How long this one wants to be.
	 * 
	 * @return Preferred width, 0 unless overridden.
	 */
	public int getPreferredWidth() {
		return 0;
	}
	
	public final void enableCommands(boolean pressEffect) {
		// Always sets interactive, and nothing shown here clears it.
		interactive = true;
	}
	
	/**
	 * Sets the text label for this object.
	 * @param newLabel Text label.
	 */
	public final void setLabel(String newLabel) {
		label = newLabel;
	}
	
	
	public String toString() {
		StringBuffer base = new StringBuffer(super.toString());
		base.append(label != null ? (" ["+label+"]") : "");
		return base.toString();
	}
	
	/**
	 * Vertical anchor flag of the style: 32, 8 or 16, checked in that order.
	 * @return The flag found, 8 if none is set.
	 */
	public final int getVerticalAnchor() {
		// The flags are checked in priority order, so style 48 (32|16) gives 32, and style 0 gives
		// the default of 8.
		int anchor = 8;
		if ((style & 32) == 32) {
			anchor = 32;
		} else if ( (style & 8) == 8 ) {
			anchor = 8;
		} else if ( (style & 16) == 16 ) {
			anchor = 16;
		}
		return anchor;
	}	

	/**
	 * Horizontal anchor flag of the style: 1, 4 or 2, checked in that order.
	 * @return The flag found, 4 if none is set.
	 */
	public final int getHorizontalAnchor() {
		// A style with both 1 and 2 set, such as 3, gives 1. A style with none of 1, 4 or 2 set
		// gives 4.
		int anchor = 4;
		if ((style & 1) == 1) {
			anchor = 1;
		} else if ( (style & 4) == 4 ) {
			anchor = 4;
		} else if ( (style & 2) == 2 ) {
			anchor = 2;
		}
		return anchor;
	}

	public final void markDirty(boolean b) {
		repaintRequested = true;
	}
	
	/**
	 * Repaints the current area, then moves the component.
	 * 
	 * @param x
	 * @param y
	 */
	public final void setPosition(int x, int y) {
		// The old area is repainted before the move so its pixels get redrawn. The new area is not
		// repainted here.
		repaintAll();
		this.x = x;
		this.y = y;
	}

	public final void setBinding(Binding binding) {
		// A binding has at most one owner. Attaching it here detaches it from its previous
		// component. A null binding throws NullPointerException.
		if (binding.owner != null) {
			binding.owner.binding = null;
		}
		binding.owner = this;
		this.binding = binding;
	}
}
