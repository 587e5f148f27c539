import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * The software update screen: shows the server's message and offers the download address, which
 * View opens in the phone's browser. Back closes the screen.
 */
public final class FeedLoader extends AlertScreen2 {

	private Command viewCommand = new Command(LocaleStrings.view, Command.OK, 1);

	private String url;

	/**
	 * Whether to tell the user that the browser keeps running in the background.
	 */
	private boolean announce;

	/**
	 * @param login the sign-in screen that received the update notice
	 * @param message the notice text, may be null
	 * @param icon an image shown above the text, may be null
	 * @param url the download address; without one only Back is offered
	 * @param announce show the "browser is running" notice after opening the address
	 */
	public FeedLoader(ScreenHost navigator, LoginScreen login, String message, Image icon, String url, boolean announce) {
		super(navigator, null);
		tag = "class-Update";
		this.url = url;
		this.announce = announce;
		if (icon != null) {
			append(icon);
		}
		if (message != null) {
			append(message);
		}
		if (url != null && url.length() > 0) {
			append(new StringItem(null, url));
			addCommand(viewCommand);
		}
	}

	/**
	 * View hands the address to the platform and closes the screen; when that fails, the address
	 * is shown so the user can open it by hand.
	 */
	public final void commandAction(Command command, Displayable screen) {
		try {
			if (command == viewCommand) {
				if (navigator.openUrl(url)) {
					navigator.popScreen(this);
					if (announce) {
						navigator.showNotice(LocaleStrings.browserBackground);
					}
				} else {
					navigator.showAlert(LocaleStrings.openBrowserAddress + url);
				}
			} else {
				super.commandAction(command, screen);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			navigator.recordEvent(3);
		}
	}
}
