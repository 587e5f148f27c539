/**
 * The screen a page is shown on: its content size and the repaint target of the toolkit.
 */
public interface ScreenListener {
	public void repaintRegion(int x, int y, int w, int h);

	public int getContentWidth();

	public int getContentHeight();
}
