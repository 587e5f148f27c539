import javax.microedition.lcdui.Graphics;

/**
 * Moves the parent HistoryEntry from its start toward the target in steps of a third of the
 * distance, then snaps it to the target.
 */
public final class SlideAnimation extends BasePanel {
	private int step = 0;
	private int stepX = 0;
	private int stepY = 0;
	private long lastStepTime;
	private int targetX;
	private int targetY;
	
	public final void paint(Graphics graphics) {
		this.parent.paint(graphics);
	}
	
	public final boolean isSelectable() {
		if (this.step < 3) {
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean isScrollable() {
		long now;
		// Moves at most once every 40 ms and returns true only when the entry moved.
		if (((now = System.currentTimeMillis()) - this.lastStepTime) >= 40L) {
			HistoryEntry entry = (HistoryEntry) this.parent;
			this.lastStepTime = now;
			++this.step;
			int oldX = entry.getX();
			int oldY = entry.getY();
			// The third step lands on the target.
			if (this.step == 3) {
				entry.setPosition(this.targetX, this.targetY);
			} else {
				entry.setPosition(oldX + this.stepX, oldY + this.stepY);
			}
			int newX = entry.getX();
			int newY = entry.getY();
			// no movement left: snap to the target and finish
			if (newX == oldX && newY == oldY) {
				this.step = 3;
				((HistoryEntry) this.parent).setPosition(this.targetX, this.targetY);
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	public SlideAnimation(HistoryEntry entry, int startX, int startY, int targetX, int targetY) {
		super(entry);
		this.targetX = targetX;
		this.targetY = targetY;
		entry.setPosition(startX, startY);
		int distanceX = targetX - startX;
		int distanceY = targetY - startY;
		// Integer division: a distance of 100 gives steps of 33, 33 and then 34 to the target. A
		// distance under 3 gives a step of 0, so the first tick snaps at once.
		this.stepX = distanceX / 3;
		this.stepY = distanceY / 3;
		this.width = entry.getWidth();
		this.height = entry.getHeight();
		this.setX(entry.getX());
		this.setY(entry.getY());
		this.lastStepTime = System.currentTimeMillis();
	}
}
