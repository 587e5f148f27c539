/*
 * Abstract panel that may keep a parent screen; subclasses say whether they are selectable and
 * scrollable, and paint themselves.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BasePanel extends UiComponent {
	public BasePanel(UiComponent screen) {
		super();
		this.parent = screen;
	}

	public BasePanel() {
		super();
	}
	
	public abstract boolean isSelectable();
	
	public abstract boolean isScrollable();
	
	public abstract void paint(Graphics g);
}
