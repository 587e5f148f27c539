import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * A message the user dismisses: Back closes the screen.
 */
public class AlertScreen2 extends Form implements ScreenHost2, CommandListener {

	String tag = "class-Alert";

	/**
	 * Made per screen, so it is labelled in the language in use when the alert is shown.
	 */
	private Command backCommand = new Command(LocaleStrings.back, Command.BACK, 1);

	ScreenHost navigator;

	/**
	 * A null message shows an empty screen.
	 */
	public AlertScreen2(ScreenHost navigator, String message) {
		super(Config.appName);
		this.navigator = navigator;
		if (message != null) {
			append(message);
		}
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable screen) {
		try {
			navigator.popScreen(this);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			navigator.recordEvent(3);
		}
	}

	public final Displayable getDisplayable() {
		return this;
	}

	public final void paint(Graphics g) {
	}

	public final void onKeyPressed(int keyCode) {
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void onKeyRepeated(int keyCode) {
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

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}
}
