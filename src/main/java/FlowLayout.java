/**
 * Places the children one after another: in a column (axis 1) or in a row (axis 0).
 */
public final class FlowLayout implements ReplyListener {
	/**
	 * Lays out a container's children, laying out nested containers first, then placing each one
	 * after the previous along the axis. The container takes its fixed size if it has one;
	 * otherwise it is as long as its children's sum along the axis and as wide as the widest child
	 * across it.
	 */
	private final int axis;

	public FlowLayout(int axis) {
		this.axis = axis;
	}

	public final void doLayout(LayoutContainer container) {
		int along = 0, across = 0;
		for (int i = 0; i < container.children.size(); i++) {
			UiComponent child = (UiComponent) container.children.elementAt(i);
			if (child instanceof LayoutContainer) {
				((LayoutContainer) child).layout.doLayout((LayoutContainer) child);
			}
			int[] size = child.getFixedSize();
			if (size == null) size = child.getPreferredSize();
			child.width = size[0];
			child.height = size[1];
			child.x = axis == 1 ? 0 : along;
			child.y = axis == 1 ? along : 0;
			// For example, a column of children 10 and 20 high puts the second at y 10, and along
			// ends at 30.
			along += size[axis == 1 ? 1 : 0];
			across = Math.max(across, size[axis == 1 ? 0 : 1]);
		}
		int[] own = container.getFixedSize();
		if (own != null) {
			container.width = own[0];
			container.height = own[1];
		} else if (axis == 1) {
			container.width = across;
			container.height = along;
		} else {
			container.width = along;
			container.height = across;
		}
	}
}
