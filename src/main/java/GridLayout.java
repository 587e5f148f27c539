/*
 * Places a container's children into a grid of equal cells in row-major order. doLayout first lays
 * out any nested LayoutContainer child, then takes the container's fixed size, or else its
 * preferred size, as the grid area. It divides that area into cells after subtracting the gaps and
 * shifts the grid by the container's style bits. Children beyond rows times columns keep their
 * earlier bounds.
 */
import java.util.Vector;

public final class GridLayout implements ReplyListener {
	private int rows;
	private int columns;
	private int hgap;
	private int vgap;
	private int fixedCellWidth = -1;
	private int fixedCellHeight = -1;
	
	public GridLayout() {
		this(1, 1);
	}
	
	public GridLayout(int rows, int columns) {
		this(rows, columns, 0, 0);
	}
	
	private GridLayout(int rows, int columns, int hgap, int vgap) {
		this(rows, columns, 0, 0, -1, -1);
	}
	
	private GridLayout(int rows, int columns, int hgap, int vgap, int fixedWidth, int fixedHeight) {
		// Rows and columns must be positive and gaps non-negative, or construction throws.
		if (rows > 0 && columns > 0 && hgap >= 0 && vgap >= 0) {
			this.rows = rows;
			this.columns = columns;
			this.hgap = hgap;
			this.vgap = vgap;
			this.fixedCellWidth = -1;
			this.fixedCellHeight = -1;
		} else {
			throw new IllegalArgumentException("Illegal arguments on GridLayout manager");
		}
	}
	
	public final void doLayout(LayoutContainer container) {
		int maxWidth = 0;
		int maxHeight = 0;
		
		for (int index = 0; index < container.children.size(); ++index) {
			UiComponent child;
			// A nested container lays out its own children before this grid sizes it.
			if ((child = (UiComponent) container.children.elementAt(index)) instanceof LayoutContainer) {
				LayoutContainer nested;
				(nested = (LayoutContainer) child).layout.doLayout(nested);
			}
			
			int[] childSize;
			if ((childSize = child.getFixedSize()) == null) {
				childSize = child.getPreferredSize();
			}
			
			if (childSize != null) {
				if (childSize[0] > maxWidth) {
					maxWidth = childSize[0];
				}
				
				if (childSize[1] > maxHeight) {
					maxHeight = childSize[1];
				}
			}
		}
		
		int[] ownSize;
		if ((ownSize = container.getFixedSize()) == null) {
			int[] gridSize = {maxWidth * this.columns, maxHeight * this.rows};
		}
		
		int[] bounds;
		if ((bounds = container.getFixedSize()) == null) {
			bounds = container.getPreferredSize();
		}
		
		int totalWidth = bounds[0];
		int totalHeight = bounds[1];
		// The container takes the full area before cells are computed from it.
		container.width = totalWidth;
		container.height = totalHeight;
		int cellWidth;
		if (this.fixedCellWidth == -1) {
			// E.g. width 240, 3 columns and hgap 0 give cells 80 wide; any remainder of an uneven
			// division stays unused.
			cellWidth = (totalWidth - this.hgap * (this.columns - 1)) / this.columns;
		} else {
			cellWidth = this.fixedCellWidth;
		}
		
		int cellHeight = this.fixedCellHeight == -1 ? (totalHeight - this.vgap * (this.rows - 1)) / this.rows : this.fixedCellHeight;
		int gridWidth = this.columns * cellWidth + (this.columns - 1) * this.hgap;
		int gridHeight = this.rows * (cellHeight + this.vgap);
		int offsetX = 0;
		int offsetY = 0;
		int style;
		// Vertical: bit 8 pins to the top, else bit 32 centres, else bit 16 pins to the bottom;
		// the first set bit wins and none leaves 0.
		if (((style = container.getStyle()) & 8) == 8) {
			offsetY = 0;
		} else if ((style & 32) == 32) {
			offsetY = container.height / 2 - gridHeight / 2;
		} else if ((style & 16) == 16) {
			offsetY = container.height - gridHeight;
		}
		
		// Horizontal: bit 4 left, else bit 1 centres, else bit 2 right; e.g. width 100 with 3
		// columns of 33 centres at (100 - 99) / 2 = 0.
		if ((style & 4) == 4) {
			offsetX = 0;
		} else if ((style & 1) == 1) {
			offsetX = (container.width - gridWidth) / 2;
		} else if ((style & 2) == 2) {
			offsetX = container.width - gridWidth;
		}
		
		Vector children = container.children;
		
		for (int row = 0; row < this.rows; ++row) {
			for (int column = 0; column < this.columns; ++column) {
				int index;
				// Stops as soon as the children run out, leaving the remaining cells empty.
				if ((index = row * this.columns + column) >= children.size()) {
					return;
				}
				
				UiComponent cell;
				(cell = (UiComponent) children.elementAt(index)).width = cellWidth;
				cell.height = cellHeight;
				// Cells advance by cell size plus gap, e.g. column 2 with width 80 and hgap 0
				// starts at x 160 plus offsetX.
				cell.x = column * (cellWidth + this.hgap) + offsetX;
				cell.y = row * (cellHeight + this.vgap) + offsetY;
			}
		}
		
	}
	
	public final int getColumns() {
		return this.columns;
	}
}
