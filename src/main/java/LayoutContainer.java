import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * UiComponent container with layout.
 */
public class LayoutContainer extends UiComponent {

	/* Child list. */
	protected Vector children;

	/* The layout for positioning the child widgets. */
	ReplyListener layout = ContainerLayout.instance;

	/* The list of focusable items. */
	protected Vector focusableItems = null;
	
	/* Creates a new, empty LayoutContainer. */
	public LayoutContainer() {
		this(null);
	}

	/**
	 * Creates a new, empty LayoutContainer with the given layout.
	 *
	 * @param l  the layout for positioning the child components
	 */
	public LayoutContainer(ReplyListener l) {
		// children is never null, and a null layout keeps ContainerLayout.instance.
		children = new Vector();
		if (l != null) {
			layout = l;
		}
	}


	/* Returns that this is not an interactive component. */
	public final boolean isInteractive() { return false; }

	/* Add a child. */
	public final void addChild(UiComponent item) {
		// Adding moves the item out of its previous container. Adding a child that is already here
		// moves it to the end.
		if (item.parent != null && item.parent instanceof LayoutContainer) {
			((LayoutContainer)item.parent).removeChild(item);
		}
		item.parent = this;
		children.addElement(item);
		// Clearing valid makes the next paint request a relayout.
		valid = false;
	}

	/* Removes the given child from this container. */
	public boolean removeChild(UiComponent item) {
		int i = children.indexOf(item);
		if (i >= 0) {
			UiComponent child = (UiComponent)children.elementAt(i);
			if (child != null) {
				child.parent = null;
				children.removeElementAt(i);
				valid = false;
				
				// Removing a child also drops its binding from the app context.
				if (child.binding != null) {
					AppContext.getInstance().removeBinding(child.binding);				
				}				
				
				child.parent = null;
			}
			return true;
		}
		return false;
	}

	/* Paint the component and its children to the given graphics context. */
	public void paint(Graphics g) {

		// The translation and clip are saved so they can be restored after each child paints.
		int mx = g.getTranslateX();
		int my = g.getTranslateY();
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		// Paint background.
		if (bgColor != -16777216) {
			g.setColor(bgColor);
			g.fillRect(cx, cy, cw, ch);
		}

		for (int i = 0; i < children.size(); i++) {
			// Paint the child component.
			UiComponent child = (UiComponent)children.elementAt(i);

			// A child that has not been laid out aborts this paint pass. The parent, or this
			// container if there is none, is repainted, and later children wait for that pass.
			if (!child.valid) {
				// Layout is invalidated; need to be laid out again.
				valid = false;
				
				// Invalidate the parent, or this component if there is none.
				if (this.parent != null) {
					this.parent.repaintAll();
				}
				else {
					repaintAll();
				}
				return;
			}

			if (!child.visible) {
				// If the component is not visible, then go to the next.
				continue;
			}
			
			// A child with a binding is clipped, placed and painted through the binding's bounds
			// and paint method.
			if (child.binding == null) {
				// If the child is not visible in this clipping rect, 
				// then no need to paint it.
				if (!child.intersects(cx, cy, cw, ch)) {
					// Only children that intersect the current clip are painted.
					continue;
				}
				
				// Set the clipping region to match the child component.
				g.clipRect(child.x, child.y, child.width, child.height);
	
				// Translate into the child component's coordinate system.
				g.translate(child.x, child.y);
	
				// The child can paint now.
				child.paint(g);
	
				// Translate back to this components coordinate system.
				g.translate(mx - g.getTranslateX(), my - g.getTranslateY());
				
				// Reset the clipping rect to this component's bounds.
				g.setClip(cx, cy, cw, ch); 				
			}
			else {
				if (!child.binding.intersects(cx, cy, cw, ch)) {
					continue;
				}
				
				// If we have a binding, then the bound model has precedence
				// for position and size.
				
				// Set the clipping region to match the child component.
				g.clipRect(child.binding.x, child.binding.y, 
						child.binding.width, child.binding.height);

				// Translate into the child component's coordinate system.
				g.translate(child.binding.x, child.binding.y);

				// The child can paint now.
				child.binding.paint(g);

				// Translate back to this components coordinate system.
				g.translate(mx - g.getTranslateX(), my - g.getTranslateY());

				// Reset the clipping rect to this component's bounds.
				g.setClip(cx, cy, cw, ch);
			}
		}
		
		// When a repaint was requested, a border is drawn inside the container's bounds.
		if (repaintRequested) {
			g.setColor(AppContext.getTheme().getColor("border.color"));
			g.drawRect(0, 0, width - 1, height - 1);
		}
	}

	/* Validate this component and its children. */
	public void validate() {
		// The cached focus list is dropped so the next arrow key rebuilds it.
		focusableItems = null;
		for (int i = 0; i < children.size(); i++) {
			UiComponent child = (UiComponent)children.elementAt(i);
			
			child.validate();
			
			if (!child.valid) {
				Log.logWarning("Failed to validate component " 
						+ child.getClass().getName());
			}
		}

		// Lay out the children.
		layout.doLayout(this);
		
		// Set only after the layout has positioned the children.
		valid = true;
	}


	/* The pointer was dragged. 
	 * Dispatch the gesture to the widget under the pointer.
	 */
	protected void onPointerDragged(int x, int y) {
		int cx, cy;
		UiComponent child;
		// Children are searched from last to first, so the one painted last wins and only that one
		// gets the event.
		for (int i = children.size() - 1; i >= 0; i--) {
			// Get the child component.
			child = (UiComponent) children.elementAt(i);

			// Convert to the child component's coordinate system.
			cx = x - child.x;
			cy = y - child.y;
 
			// Check to see if the event happened over this component.
			if (child.containsPoint(cx, cy)) {
				if (child.isInteractive() || (child instanceof LayoutContainer)) {
					// A drag also moves focus to the child; a press does not.
					AppContext.getInstance().setFocusedItem(child);
					child.onPointerDragged(cx, cy);
				}
				break;
			}
		}
		// The superclass is always notified, whether or not a child took the event.
		super.onPointerDragged(x, y);
	}

	/* The pointer was pressed. 
	 * Dispatch the gesture to the widget under the pointer.
	 */
	protected void onPointerPressed(int x, int y) {
		int cx, cy;
		UiComponent child;
		for (int i = children.size() - 1; i >= 0; i--) {
			// Get the child component.
			child = (UiComponent) children.elementAt(i);

			// Convert to the child component's coordinate system.
			cx = x - child.x;
			cy = y - child.y;
 
			// Check to see if the event happened over this component.
			if (child.containsPoint(cx, cy)) {
				if (child.isInteractive() || (child instanceof LayoutContainer)) {
					child.onPointerPressed(cx, cy);
				}
				break;
			}
		}
		super.onPointerPressed(x, y);
	}

	/* Compute the pixel offset for the given component relative to
	 * this container.
	 */
	protected static int[] computeOffset(UiComponent item, LayoutContainer container) {
		int cx = 0;
		int cy = 0;
		UiComponent cur = item;
		// Sums offsets up the parent chain. If container is not an ancestor, the sum runs up to
		// the root.
		while (cur != null && cur != container) {
			cx += cur.x;
			cy += cur.y;
			cur = cur.parent;
		}
		return new int[] { cx, cy };
	}

	/* A key was pressed. Default behavior is to move focus to
	 * the next/previous focusable child component.
	 */
	protected void notifyEvent(int keyCode) {
		AppContext ctx = AppContext.getInstance();
		int key = AppContext.getKeyAction(keyCode);

		boolean updateNeeded = true;
		UiComponent old, next;
		int ci;
		switch (key) {
        	case Canvas.UP:
        	case Canvas.LEFT:
        	case Canvas.DOWN:
        	case Canvas.RIGHT: {
           		// Built on first use, flattened through nested containers, and kept until
           		// validate.
           		if (focusableItems == null) {
               		focusableItems = getFocusableItems(true);
               	}

        		break;
        	}
        	default: {
        		updateNeeded = false;
        		break;
        	}
		}

		if (updateNeeded) {
			if (focusableItems.size() > 0) {
				int step;
				// In a grid, up and down move by whole rows. Example: with 3 columns, up from
				// index 4 goes to 1.
				if (layout instanceof GridLayout) {
					int cols = ((GridLayout)layout).getColumns();
					switch (key) {
		            	case Canvas.UP: {
		               		step = -cols;
		           			// These start indexes apply when the focused item is not in this list:
		           			// up and left enter at the last item, down and right at the first.
		           			ci = focusableItems.size() - 1;
		           			break;
		           		}
		               	case Canvas.DOWN: {
			           		step = cols;
			           		ci = 0;
		           			break;
		           		}
		               	case Canvas.LEFT: {
		               		step = -1;
		           			ci = focusableItems.size() - 1;
		           			break;
		           		}
		               	default: {
			           		step = 1;
			           		ci = 0;
		           			break;
		           		}
					}
				}
				else {
					switch (key) {
		            	case Canvas.UP:
		            	case Canvas.LEFT: {
		               		step = -1;
		           			ci = focusableItems.size() - 1;
		           			break;
		           		}
		               	case Canvas.DOWN:
		               	case Canvas.RIGHT: {
			           		step = 1;
			           		ci = 0;
		           			break;
		           		}
		               	default: {
			           		step = 1;
			           		ci = 0;
		           			break;
		           		}
					}
				}

				old = ctx.getFocusedItem();
				
				if (old != null) {
					int idx = focusableItems.indexOf(old);
					if (idx >= 0) {
						ci = idx + step;
						
						// Clamping applies only when the old item was strictly inside the list.
						// From the first or last item the step leaves the range, which leads to
						// scrolling or to handing the key on.
						if (idx > 0 && idx < focusableItems.size() - 1) {
							if (ci < 0) {
								// Keep it at the first position.
								ci = 0;
							}
							else if (ci > focusableItems.size() - 1) {
								// Keep it at the last position.
								ci = focusableItems.size() - 1;
							}
						}
					}
				}
	
				if (ci >= 0 && ci < focusableItems.size()) {
					// This will blur the old one and focus the new one.
					next = (UiComponent)focusableItems.elementAt(ci);
					ctx.setFocusedItem(next);
					
					// Give the component the notification.
					next.notifyEvent(keyCode);
				}
				else {
					// At the edge inside a HistoryEntry the key scrolls instead. Left and right
					// scroll sideways only when scroll mode bit 0x100 is set; otherwise they
					// scroll vertically.
					if (this.parent != null && this.parent instanceof HistoryEntry) {
						HistoryEntry hist = (HistoryEntry)this.parent;
		            	switch (key) {
		            		case Canvas.UP: {
		             			hist.scrollBy(0, -hist.lineStep);
		             			break;
		            		}
		                	case Canvas.LEFT: {
		                		if ((hist.getScrollMode() & 0x100) == 0x100) {
			             			hist.scrollBy(-hist.sideStep, 0);
		                		}
		                		else {
			             			hist.scrollBy(0, -hist.pageStep);
		                		}
		             			break;
		            		}
		            		case Canvas.RIGHT: {
		                		if ((hist.getScrollMode() & 0x100) == 0x100) {
			             			hist.scrollBy(hist.sideStep, 0);
		                		}
		                		else {
			             			hist.scrollBy(0, hist.pageStep);
		                		}
		             			break;
		            		}	            		
		            		case Canvas.DOWN: {
		             			hist.scrollBy(0, hist.lineStep);
		             			break;
		            		}		            		
		            	}
						return;
					}
					else if (this.parent == null && focusableItems.size() > 0) {
						// In a root container, focus is cleared and the key is sent back through
						// the app context.
						ctx.setFocusedItem(null);
						ctx.dispatchKey(keyCode);
						return;
					}

				}
			}
		}

		// Give others the notification.
		super.notifyEvent(keyCode);
	}

	/* Get the list of interactive components in this container. */
	public Vector getFocusableItems(boolean recurse) {
		UiComponent child;
		Vector results = new Vector();
		for (int i = 0; i < children.size(); i++) {
			child = (UiComponent)children.elementAt(i);

			// A HistoryEntry counts as one focusable item and is not searched. Other containers
			// are flattened only when recurse is true.
			if (child.isInteractive() || child instanceof HistoryEntry) {
				results.addElement(child);
			}
			else if (recurse && (child instanceof LayoutContainer)) {
				LayoutContainer container = (LayoutContainer)child;
				Vector temp = container.getFocusableItems(recurse);
				for (int j = 0; j < temp.size(); j++) {
					results.addElement(temp.elementAt(j));
				}
			}
		}
		return results;
	}


	/* Get the number of top-level children. */
	public int size() {
		return children.size();
	}

	/* Get the child at the given index. */
	public UiComponent getChild(int i) {
		return (UiComponent)children.elementAt(i);
	}


	/* Get the preferred size of the contents. */
	public int[] getPreferredSize() {
		HistoryEntry hist;
		// A root container takes the full screen size. One inside a HistoryEntry takes that
		// entry's content size.
		if (this.parent == null) {
			AppContext ctx = AppContext.getInstance();
			return new int[] 
	           	{ ctx.getWidth(), ctx.getHeight() };
		} 
		else if (this.parent instanceof HistoryEntry) {
			hist = (HistoryEntry)this.parent;
			return new int[] 
				{ hist.contentWidth, hist.contentHeight };
		}

		return super.getPreferredSize();
	}


	/* Get the String representation. */
	public String toString() {
		return super.toString() + " (" + size() + ")";
	}

}
