/*
 * Drives the splash and login stage: paint centers the logo on the background, and begin either
 * logs in with stored credentials or registers the device, sending each request through the
 * controller with this object as the callback. Replies arrive in onMessage and are read field by
 * field with TextParser. A registration reply stores the credentials, then either shows a language
 * menu (onEntry saves and calls begin again) or saves and calls begin directly. A login reply
 * fills the store, builds the update, feedback, main and RSS menus, and shows the menu. The
 * started, loginDone and errorShown flags decide what key and pointer input shows.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LoginScreen implements EntryListener, ScreenHost2, Callback {
	private String tag;

	private ScreenHost controller;

	private Image logo;

	private boolean started;

	private boolean loginDone; // login done and menu already shown

	private boolean resumed; // already resumed

	/**
	 * User data set by begin and updated from replies; begin must run before sendLogin or
	 * onMessage use it.
	 */
	FeedStore store;

	private String updateMessage;

	String updateUrl;

	private String userId; // server-assigned user-id

	FeedLoader updateScreen;

	FeedbackForm feedbackForm;

	MenuScreen mainMenu;

	private boolean registering;

	private boolean errorShown; // selects which message is shown on input

	private String logoKey;

	private String notice; // notice message from server

	AddFeedForm addFeedForm;

	/**
	 * Language choices offered after registration; built only when the reply lists at least one.
	 */
	private MediaMenu registerMenu;

	/**
	 * Rebuilt from each login reply; its first entry always opens the add-feed form.
	 */
	MediaMenu rssMenu;

	public LoginScreen(ScreenHost controller, Image logo) {
		this.tag = "class-Login";
		this.logo = null;
		this.started = false;
		this.loginDone = false;
		this.resumed = false;
		this.registering = false;
		this.errorShown = false;
		this.logoKey = "";
		this.notice = "";

		this.controller = controller;
		this.logo = logo;
		// The menu is created here with this screen as an argument, because sendLogin reads the
		// store through mainMenu.source.
		mainMenu = new MenuScreen(controller, this, null);
	}

	public final void commandAction(Command command, Displayable disp) {
		controller.handleCommand(command, disp);
	}

	/**
	 * Fills the controller's whole area, then centers the logo; e.g. a 240x320 area with a 100x50
	 * logo draws it at (70,135).
	 */
	public final void paint(Graphics g) {
		if (g == null)
			return;

		// fill background
		g.setColor(Config.backgroundColor);
		g.fillRect(0, 0, controller.getWidth(), controller.getHeight());

		// draw image centered
		if (logo != null) {
			int x = (controller.getWidth() - logo.getWidth()) / 2;
			int y = (controller.getHeight() - logo.getHeight()) / 2;
			// Anchor 0 counts as top-left, so x and y are the image's corner.
			g.drawImage(logo, x, y, 0);
		}
	}

	public final Displayable getDisplayable() {
		return controller.getDisplayable();
	}

	/**
	 * Called by every reply and error handler, so input after the first response also shows the
	 * menu.
	 */
	private void markStarted() {
		if (!started) {
			started = true;
		}
	}

	/**
	 * Logs in when the stored email and password are both non-empty and the email is not "0";
	 * otherwise registers by sending the app name, user id, a device property string and the
	 * locale.
	 */
	final void begin(FeedStore store) {
		this.store = store;

		if (store.email != null && store.password != null
				&& !store.email.equals("") && !store.password.equals("")
				&& !store.email.equals("0")) {
			sendLogin(store.email, store.password);
		} else {
			// register
			registering = true;
			Request request = new Request("a1");
			request.addField("mobileregister");
			request.addValue(Config.appName);
			request.addValue(Config.userId);
			String props = "Properties:";
			props += " platform="
					+ System.getProperty("microedition.platform");
			props += " configuration="
					+ System.getProperty("microedition.configuration");
			props += " profiles="
					+ System.getProperty("microedition.profiles");
			props += " encoding="
					+ System.getProperty("microedition.encoding");
			props += " width=" + controller.getWidth();
			props += " height=" + controller.getHeight();
			props += " locale=" + Config.locale;
			props += " custom=" + Config.customValue;
			request.addValue(props);
			request.addValue(Config.locale);
			controller.sendRequest(request, this);
		}
	}

	/**
	 * Fields in order: login, email, password, app name, user id, the exist/new flag, the stored
	 * revision, then two URL lists, each prefixed by its count.
	 */
	private void sendLogin(String email, String password) {
		Request request = new Request("a1");
		request.addField("login");
		request.addValue(email);
		request.addValue(password);
		request.addValue(Config.appName);
		request.addValue(Config.userId);
		String param = "exist";
		if (registering) {
			param = "new";
		}
		request.addValue(param);
		request.addField(store.revision + "");
		// normal urls
		param = "";
		// Plain URLs become a count followed by ",url" for each; e.g. URLs a and b give "2,a,b".
		int count = 0;
		for (int i = 0; i < ((LoginScreen) mainMenu.source).store.urls.size(); i++) {
			String url = (String) ((LoginScreen) mainMenu.source).store.urls
					.elementAt(i);
			if (!url.startsWith("rss-url-")) {
				param += "," + url;
				count++;
			}
		}
		request.addField(count + param);
		// RSS urls
		param = "";
		count = 0;
		for (int i = 0; i < ((LoginScreen) mainMenu.source).store.urls.size(); i++) {
			String url = (String) ((LoginScreen) mainMenu.source).store.urls
					.elementAt(i);
			if (url.startsWith("rss-url-")) {
				// RSS URLs carry their length before a colon, matching TextParser's
				// length-prefixed fields; e.g. "rss-url-x" adds ",9:rss-url-x".
				param += "," + url.length() + ":" + url;
				count++;
			}
		}
		request.addField(count + param);
		controller.sendRequest(request, this);
	}

	/**
	 * Clears the error flag, so input shows "please wait" again until login completes.
	 */
	public final void onSuccess() {
		errorShown = false;
		markStarted();
	}

	/**
	 * Before any reply this is reported as a network error, and the notice is also updated over a
	 * loading message; later it is a server error. Either way, input then asks for a restart until
	 * login completes.
	 */
	public final void onError(String message) {
		if (!started) {
			controller.showNotice(LocaleStrings.networkError);
			controller.updateNotice(LocaleStrings.networkError); // over a "Loading..." still showing
		} else {
			controller.showNotice(LocaleStrings.serverError);
		}
		markStarted();
		errorShown = true;
	}

	/**
	 * Receives the logo requested in onMessage; the bytes are saved only if they decode. A decode
	 * failure is ignored and leaves the current logo in place.
	 */
	public final void onData(int code, byte[] data) {
		try {
			logo = Image.createImage(data, 0, data.length);
			if (logo != null) {
				controller.saveLogo(2, data);
			}
		} catch (Exception ex) {
		}
	}

	public final void onMessage(String response) {
		markStarted();

		TextParser parser = new TextParser();
		// Any reply not starting with "OK:" shows a restart notice and the menu.
		if (!parser.parseResponse(response)) {
			controller.showNotice(LocaleStrings.serverError + " "
					+ LocaleStrings.pleaseRestart);
			controller.showMenu();
			return;
		}

		String type = parser.nextField();
		if (type.equals("mobileregister")) {
			controller.showNotice(LocaleStrings.loading + " (" + 25 + "%)");
			// Registration reply: email, password, account id and secret, then a count of language
			// entries given as text and key pairs.
			store.email = parser.nextField();
			store.password = parser.nextField();
			store.accountId = parser.nextField();
			store.secret = parser.nextField();
			// If any of the four fields is null, the reply is dropped without saving or
			// continuing.
			if (store.email == null || store.password == null
					|| store.accountId == null || store.secret == null) {
				return;
			}
			controller.setClientInfo(store.accountId, store.secret);
			int count = parser.nextInt();
			// With entries, the user first picks a language and onEntry continues. With no
			// entries, or an empty menu, the state is saved and begin runs again, now on the login
			// path if the stored credentials are usable.
			if (count > 0) {
				registerMenu = new MediaMenu(controller);
				for (int i = 0; i < count; i++) {
					String text = parser.nextField();
					MenuItem2 item = registerMenu.createItem(text);
					item.key = parser.nextField();
					item.content = this;
					item.parent = this;
					registerMenu.appendItem(item);
				}
				if (!registerMenu.items.isEmpty()) {
					controller.showScreen(registerMenu);
				} else {
					count = 0;
				}
			}
			if (count <= 0) {
				if (!controller.saveState(true)) {
					controller.showAlert(LocaleStrings.userDataError);
					return;
				}
				begin(store);
			}
		} else if (type.equals("login")) {
			controller.showNotice(LocaleStrings.loading + "... (" + 50 + "%)");
			// Login reply order: account id, secret, two ignored fields, logo key, notice, an
			// ignored field, user id, per-feed maximum, a counted list that is skipped, revision,
			// update message and update URL, then the menu and RSS sections.
			store.accountId = parser.nextField();
			store.secret = parser.nextField();
			controller.setClientInfo(store.accountId, store.secret);
			String extra = parser.nextField();
			extra = parser.nextField();
			logoKey = parser.nextField();
			// notice message
			notice = parser.nextField();
			// The logo is fetched only when its key differs from the stored one; the key is stored
			// first, so another login with the same key does not fetch again.
			if (logoKey != null
					&& !logoKey.equals(store.lastLogoKey)) {
				store.lastLogoKey = logoKey;
				controller.fetchItem(logoKey, 1, this);
			}
			extra = parser.nextField();
			userId = parser.nextField();
			int maxPerFeed = parser.nextInt();
			int count = parser.nextInt();
			// These fields are read only to keep the parser aligned with the following ones.
			for (int i = 0; i < count; i++) {
				extra = parser.nextField();
			}
			int revision = parser.nextInt();
			updateMessage = parser.nextField();
			updateUrl = parser.nextField();

			Config.userId.equals(userId);
			// Built before the menu so that revision 2 can show it below.
			updateScreen = new FeedLoader(controller, this, updateMessage, null, updateUrl,
					true);
			feedbackForm = new FeedbackForm(controller);
			controller.saveState(false);

			// construct menu
			mainMenu.parseMenu(parser);

			loginDone = true;
			if (!resumed) {
				resumed = true;
			}
			controller.updateNotice(LocaleStrings.ready);
			controller.showMenu();
			// Revisions 0 and 1 do nothing, and 2 opens the update screen every time. Any other
			// value above the stored revision is stored and alerted once; e.g. stored 3 and
			// received 5 alerts, and a later 5 stays silent.
			if (revision != 0 && revision != 1) {
				if (revision == 2) {
					controller.showScreen(updateScreen);
				} else if (revision > store.revision) {
					store.revision = revision;
					controller.showAlert(updateMessage);
				}
			}
			// construct RSS menu
			extra = parser.nextField();
			// Read after parseMenu has taken its fields from the same parser; one field before the
			// count is skipped.
			int rssCount = parser.nextInt();
			rssMenu = new MediaMenu(controller);
			addFeedForm = new AddFeedForm(controller);
			// The type-an-address entry is always added first, even when the count is zero.
			MenuItem2 addItem = rssMenu.createItem(LocaleStrings.typeAddress);
			addItem.key = "class-rss-url";
			addItem.content = addFeedForm;
			addItem.parent = addFeedForm;
			rssMenu.appendItem(addItem);
			for (int i = 0; i < rssCount; i++) {
				String proto = parser.nextField();
				String text = parser.nextField();
				// Pairs with a missing key or text are skipped, but each still uses one of the
				// rssCount iterations.
				if (proto == null || text == null) {
					continue;
				}
				MenuItem2 item = rssMenu.createItem(text);
				item.key = proto;
				item.content = rssMenu;
				item.parent = rssMenu;
				rssMenu.appendItem(item);
			}
		} else {
			type.equals("ad");
		}
	}

	/**
	 * Before login completes, a notice asks the user to wait, or to restart after an error; once
	 * any reply or error has arrived, the menu is also shown.
	 */
	public final void onKeyPressed(int keyCode) {
		if (!loginDone) {
			if (!errorShown) {
				controller.showNotice(LocaleStrings.pleaseWait);
			} else {
				controller.showNotice(LocaleStrings.pleaseRestart);
			}
		}
		if (started) {
			controller.showMenu();
		}
	}

	public final void onPointerPressed(int x, int y) {
	}

	/**
	 * Responds exactly like a key press.
	 */
	public final void onPointerDragged(int x, int y) {
		if (!loginDone) {
			if (!errorShown) {
				controller.showNotice(LocaleStrings.pleaseWait);
			} else {
				controller.showNotice(LocaleStrings.pleaseRestart);
			}
		}
		if (started) {
			controller.showMenu();
		}
	}

	public final void onPointerReleased(int x, int y) {
	}

	/**
	 * Shows the menu again only after a completed login.
	 */
	public final void onResume() {
		if (loginDone) {
			resumed = true;
			if (mainMenu != null && loginDone)
				controller.showMenu();
		}
		if (notice != null) {
			notice.equals("");
		}
	}

	public final void onPause() {
		if (notice != null) {
			notice.equals("");
		}
	}

	public final void onKeyRepeated(int key) {
	}

	public final void onKeyReleased(int key) {
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Register-menu items hold a language code in key; choosing one sets the locale, saves,
	 * and starts again.
	 */
	public final void onEntry(MenuItem2 item) {
		controller.popScreen(registerMenu);
		Config.setLocale(item.key);
		// If saving fails, an alert is shown and begin is not called.
		if (!controller.saveState(true)) {
			controller.showAlert(LocaleStrings.userDataError);
			return;
		}
		begin(store);
	}
}
