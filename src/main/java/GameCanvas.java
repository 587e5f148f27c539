import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The app's one Canvas. It draws through the controller and hands it every key, pointer and
 * command event; the controller passes them on to the top screen.
 */
public final class GameCanvas extends Canvas implements CommandListener {

	/**
	 * Exits the app. Labels are read when the class loads, after the stored locale was applied.
	 */
	static final Command exitCommand = new Command(LocaleStrings.exit, Command.EXIT, 1);

	/**
	 * Closes the top screen.
	 */
	static final Command backCommand = new Command(LocaleStrings.back, Command.BACK, 1);

	/**
	 * Opens the feedback form.
	 */
	static final Command feedbackCommand = new Command(LocaleStrings.anyComments, Command.SCREEN, 2);

	/**
	 * Opens the recommend form.
	 */
	static final Command recommendCommand = new Command(LocaleStrings.recommendIt, Command.SCREEN, 3);

	private AppController host;

	public GameCanvas(AppController host) {
		this.host = host;
		addCommand(exitCommand);
		addCommand(backCommand);
		addCommand(feedbackCommand);
		addCommand(recommendCommand);
		setCommandListener(this);
	}

	protected void paint(Graphics g) {
		host.paintScreen(g);
	}

	protected void keyPressed(int keyCode) {
		host.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		host.keyReleased(keyCode);
	}

	protected void keyRepeated(int keyCode) {
		host.keyRepeated(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		host.pointerPressed(x, y);
	}

	/**
	 * Crossed on purpose: in the screens onPointerDragged handles the finished tap and
	 * onPointerReleased the movement, and the controller's pointerDragged and pointerReleased
	 * reach those two. So a release goes to pointerDragged.
	 */
	protected void pointerReleased(int x, int y) {
		host.pointerDragged(x, y);
	}

	/**
	 * A movement goes to pointerReleased, the movement handler (see pointerReleased).
	 */
	protected void pointerDragged(int x, int y) {
		host.pointerReleased(x, y);
	}

	public void commandAction(Command c, Displayable d) {
		host.handleCommand(c, d);
	}
}
