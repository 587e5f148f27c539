import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class AddFeedForm extends Form implements EntryListener, ScreenHost2, Callback, CommandListener {
	/** Feed key. */
	private String tag = "class-rss-url";
	
	private static Command backCommand = new Command(LocaleStrings.back, Command.BACK, 1); 
	private static Command readCommand = new Command(LocaleStrings.read, Command.SCREEN, 1);
	/**
	 * Null until Read is pressed; onData builds the new feed's tag from it, so it must hold the
	 * address that was sent.
	 */
	private String enteredUrl = null;
	/** Navigation service. */
	private ScreenHost navigator;
	/** Feed address entry. */
	TextField urlField = new TextField(LocaleStrings.typeAddress, "http://", 255, TextField.ANY);
	private Ticker loadingTicker;
	
	
	public AddFeedForm(ScreenHost navigator) {
		super(Config.appName);
		this.navigator = navigator;
		addCommand(backCommand);
		addCommand(readCommand);
		setCommandListener(this);
		append(this.urlField);
	}
	
	public final Displayable getDisplayable() { 
		return this; 
	}
	
	public final void onResume() {
		if (urlField != null) {
			navigator.getDisplay().setCurrentItem(urlField);
		}
	}
	
	public final void paint(Graphics g) {

	}

	public final void onMessage(String message) {
	}

	public final void onKeyPressed(int keyCode) { 
		
	}


	public final void commandAction(Command command, Displayable screen) {
		try {
			if (command == readCommand) {
				// Normalize the address, then open an existing feed or load it.
				if ( ! urlField.getString().startsWith("http://") && ! urlField.getString().startsWith("https://")) {
					urlField.setString("http://"+urlField.getString());
				}
				enteredUrl = urlField.getString();
				for (int i = 0; i < LocalFolder.entries.size(); ++i) {
					Feed feed = (Feed) LocalFolder.entries.elementAt(i);
					// Tags must be built as "rss-url-" plus the normalized address, the same way
					// onData builds them, or an existing feed is never found and is added
					// again.
					if (feed.getTag().equals("rss-url-"+enteredUrl)) {
						navigator.popScreen(this);
						navigator.showScreen(feed);
						return;
					}
				}
				// The ticker is made once and reused, so repeated Read presses do not allocate
				// another.
				if (loadingTicker == null) {
					loadingTicker = new Ticker(LocaleStrings.loading);
				}
				setTicker(loadingTicker);
				// The reply comes back through onData, onError or onSuccess, and each of these
				// removes the ticker.
				navigator.sendQuery(enteredUrl, this, 1);
			}
			else {
				navigator.popScreen(this);
			}
		} 
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Out of memory is reported to the navigator instead of leaving the command handler.
			navigator.recordEvent(3);
		}
	}

	public final void onSuccess() {
		setTicker(null);
		
		navigator.updateNotice(LocaleStrings.ready);
		
	}
	
	public final void onError(String notice) {
		setTicker(null);
		navigator.updateNotice(LocaleStrings.ready);
		navigator.showAlert(LocaleStrings.networkError+" (1)");
	}

	public final void onData(int dataType, byte[] data) {
		setTicker(null);
		
		Feed parent = LocalFolder.localLatest;
		// Uses the same tag format as the lookup in commandAction, so a later Read of this address
		// opens this feed instead of loading it again.
		final Feed feed = new Feed(navigator, parent, "rss-url-"+enteredUrl);
		feed.onData(dataType, data);
		if (feed.items.isEmpty()) {
			if (feed.alternateLink != null && feed.alternateLink.length() > 0 && 
					urlField.getString().length() > 0) {
				if (feed.alternateLink.startsWith("http://") ||
						feed.alternateLink.startsWith("https://") ) {
					urlField.setString(feed.alternateLink);
				}
				else {
					String separator = "";
					if (urlField.getString().charAt(
							urlField.getString().length() - 1) != '/' 
							&& feed.alternateLink.charAt(0) != '/') {
						separator = "/";
					}
					urlField.setString(urlField.getString() 
							+ separator + feed.alternateLink);
				}
				// No request is sent here; the field holds the new address, and the next Read
				// press sends it and updates enteredUrl.
				return; // Try again.
			}
			navigator.popScreen(this);
			navigator.showAlert(LocaleStrings.serverError);
			return;
		}
		
		((AppController) navigator).view.mainMenu.rootFolder.addItem(feed);
		((AppController) navigator).view.store.createItem(feed.getTag(), feed.feedTitle, feed.description);
		
		feed.setEnabled(true);
		feed.lastSeen = "";
		navigator.popScreen(this);
		((AppController) navigator).view.mainMenu.rootFolder.selectItem(((AppController) navigator).view.mainMenu.rootFolder.items.size() - 1);
		navigator.showScreen(((AppController) navigator).view.mainMenu.rootFolder);
	}

	
	// Other required methods follow
	
	public final String getTag() {
		return tag;
	}

	public final void onKeyRepeated(int keyCode) { }
	public final void onKeyReleased(int keyCode) { }

	public final void onPointerPressed(int x, int y) {
	}
	public final void onPointerDragged(int x, int y) { }
	public final void onPointerReleased(int x, int y) { }

	public final void onPause() { }

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final void onEntry(MenuItem2 item) {
		navigator.showScreen(this);
	}
}
