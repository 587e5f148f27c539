/*
 * Runs the application as a MIDlet. The constructor fills Config from fixed values and the
 * optional Plainplay-locale and Plainplay-custom attributes, then builds AppConfig and
 * AppController. startApp advances the controller, creates the UI context and theme once, and
 * builds one BrowserScreen that it hands to the controller and AppContext. The state field gates
 * each transition, and the stateControl methods let the controller pause or end the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Reader extends MIDlet implements StateControl {
	
	private static final int STATE_INIT = 0;
	private static final int STATE_CONSTRUCT = 1;
	private static final int STATE_START = 2;
	private static final int STATE_STOP = 3;
	private static final int STATE_DESTROY = 4;
	
	/**
	 * Starts at STATE_INIT and becomes STATE_CONSTRUCT only after the controller exists.
	 */
	private int state = 0;
	private AppController controller = null;
	private AppConfig preferences;
	/** UI toolkit. */
	private AppContext uiManager;
	/** Primary UI instance. */
	BrowserScreen view;
	
	public Reader() {
		Config.appName = "Reader";
		Config.postUrl = "http://feeds.example/server/post.php";
		Config.userId = "1.0";
		Config.storeName = "reader1";
		Config.customValue = "1";
		String locale;
		// getAppProperty returns null when the attribute is absent, which keeps the default set
		// above.
		if ((locale = this.getAppProperty("Plainplay-locale")) != null) {
			Config.setLocale(locale);
		}
		
		String custom;
		if ((custom = this.getAppProperty("Plainplay-custom")) != null) {
			Config.customValue = custom;
		}
		
		preferences = new AppConfig();
		controller = new AppController(this, this, preferences);
		state = STATE_CONSTRUCT;
	}
	
	public void startApp() {
		if (state == STATE_CONSTRUCT || state == STATE_STOP) {
			try {
				// Held at STATE_INIT during the transition. If advance throws OutOfMemoryError,
				// the state stays there, and later startApp, pauseApp and destroyApp calls, which
				// test for other states, do nothing.
				state = STATE_INIT;
				controller.advance();
				state = STATE_START;
			} 
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				controller.recordEvent(3);
			}
			// Built only on the first start, so resuming after a pause keeps the same context and
			// theme.
			if (uiManager == null) {
				try {
					uiManager = AppContext.create(Display.getDisplay(this));
					
					Gradient theme = new Gradient("file://theme.properties");
					theme.margin = 0;
					Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
					// Each line is twice the height of a medium bold proportional font.
					theme.lineHeight = font.getHeight() * 2;
					theme.padding = 0;
					theme.spacing = 0;
					// Apply the theme.
					AppContext.setTheme(theme);
				} 
				catch (Exception e) {
					e.printStackTrace();
					controller.updateNotice(LocaleStrings.programError);
				}
			}
			if (view == null) view = new BrowserScreen(controller, uiManager);
			controller.browser = view;
			AppContext.currentScreen = view;
			uiManager.setActive(false);
		}
	}
	
	public void pauseApp() {
		if (state == STATE_START) {
			pauseController();
		}
	}


	public void destroyApp(boolean unconditional) {
		if (state == STATE_START || state == STATE_STOP) {
			destroyController();
		}
	}


	private void pauseController() {
		state = STATE_INIT;
		controller.pause();
		state = STATE_STOP;
	}


	private void destroyController() {
		state = STATE_INIT;
		controller.stateControlDestroy();
		state = STATE_DESTROY;
	}

	public void stateControlStart() {
		this.resumeRequest();
	}

	public void stateControlStop() {
		if (state == STATE_START) {
			pauseController();
		}
		notifyPaused();
	}
	
	public void stateControlDestroy() {
		try {
			if (state == STATE_START || state == STATE_STOP) {
				destroyController();
			}
		} 
		catch (OutOfMemoryError eome) {
			eome.printStackTrace();
		}
		// Reached even if destroying the controller ran out of memory.
		notifyDestroyed();
	}
}
