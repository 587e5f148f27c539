/*
 * Shows a one-line message in a box that slides up from the bottom of the host, stays for a fixed
 * number of ticks, then disappears. show starts the cycle and asks the host to schedule tick. Each
 * tick moves the box by scrollStep until it reaches targetY, then counts timeLeft down to zero and
 * cancels the task. paint draws only while timeLeft is positive, and the key, pointer, lifecycle
 * and command callbacks do nothing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessagePopup implements ScreenHost2, Ticker2 {
	private int x;
	private int targetY;
	private int width;
	private int height;
	private int y;
	private int textOffsetX = 0;
	private String[] lines;
	private static Font font;
	private ScreenHost host;
	private int scrollStep;
	private int lineHeight;
	private int textWidth;
	private RefreshTask timer;
	private int timeLeft;
	
	public MessagePopup(ScreenHost host, String message) {
		this.timeLeft = 0;
		// Slide speed scales with font height: a 12-pixel font moves 2 pixels per tick.
		this.scrollStep = font.getHeight() / 10 + 1;
		this.host = host;
		this.lines = new String[1];
		this.lineHeight = font.getHeight();
		String sample = "1234567890123456789012345";
		// The width is the sample string's width, capped at the host width, and the box is centred
		// horizontally.
		int sampleWidth = host.getWidth();
		if (font.stringWidth(sample) < host.getWidth()) {
			sampleWidth = font.stringWidth(sample);
		}
		
		this.width = this.textWidth = sampleWidth;
		this.x = (host.getWidth() - this.width) / 2;
		this.show(message);
		this.height = this.lineHeight * 3;
		// The box is three lines tall and comes to rest flush with the host's bottom edge,
		// starting just below it.
		this.targetY = host.getHeight() - this.height;
		this.y = host.getHeight();
	}
	
	public final void paint(Graphics graphics) {
		// Nothing is drawn once the display time has run out.
		if (this.timeLeft <= 0) {
			return;
		} else if (graphics == null) {
			return;
		}
		try {
			graphics.setClip(this.x, this.y, this.width + 1, this.height);
			graphics.setColor(16772846);
			graphics.fillRect(this.x, this.y, this.width, this.height);
			graphics.setColor(0);
			graphics.drawRect(this.x, this.y, this.width, this.height);
			graphics.setFont(font);
			
			for (int index = 0; index < this.lines.length; ++index) {
				// Anchor 0 acts as TOP|LEFT, so the single line starts one line below the box top,
				// in the middle of its three lines.
				graphics.drawString(this.lines[index], this.x + this.textOffsetX, this.y + (index + 1) * this.lineHeight, 0);
			}
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			this.host.recordEvent(2);
			return;
		}
	}
	
	public final Displayable getDisplayable() {
		return this.host.getDisplayable();
	}
	
	public final void onKeyPressed(int keyCode) {
	
	}
	
	public final void onKeyReleased(int keyCode) {
	
	}
	
	public final void onPointerPressed(int x, int y) {
	
	}
	
	public final void onPointerDragged(int x, int y) {
	
	}
	
	public final void onPointerReleased(int x, int y) {
	
	}
	
	public final void onResume() {
	
	}
	
	public final void onPause() {
	
	}
	
	public final void onKeyRepeated(int keyCode) {
	
	}
	
	public final void tick() {
		// While sliding, the display time is not counted down; the countdown starts once y is at
		// or above targetY, which it may pass by less than one step.
		if (this.y > this.targetY) {
			this.y -= this.scrollStep;
			this.host.repaintRegion(this, this.x, this.y, this.width + 1, this.height + 1);
		} else if (this.timeLeft > 0) {
			--this.timeLeft;
		}
		
		// At zero the scheduled task is cancelled, so ticks stop until the next show.
		if (this.timeLeft == 0) {
			if (this.timer != null) {
				this.host.cancelTask(this.timer);
				this.timer = null;
			}
			this.timeLeft = 0;
		}
	}
	
	final void show(String message) {
		// A show while a message is still counting down is ignored; refresh replaces the text
		// without restarting.
		if (this.timeLeft <= 0) {
			this.timeLeft = 10;
			this.y = this.host.getHeight();
			this.setText(message);
			if (this.timer == null) {
				// A timer that is still scheduled is reused, so only a repaint is requested.
				this.timer = this.host.scheduleTask(this, 25, 25);
			} else {
				this.host.repaintRegion(this, this.x, this.y, this.width + 1, this.height + 1);
			}
		}
	}
	
	final void refresh(String message) {
		if (message != null) {
			this.setText(message);
		}
		
		this.host.repaintRegion(this, this.x, this.y, this.width + 1, this.height + 1);
	}
	
	public final void setTag(String tag) {
	
	}
	
	public final String getTag() {
		return null;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
	
	}
	
	private void setText(String message) {
		this.lines[0] = message;
		// Centres the text: width 150 and a 90-pixel message give an offset of 30; wider text
		// gives a negative offset.
		this.textOffsetX = (this.width - font.stringWidth(message)) / 2;
	}
	
	static {
		// The static initializer sets it before any constructor reads it.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
}
