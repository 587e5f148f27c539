import java.util.Vector;

/**
 * A folder of feeds. Each row holds a Feed and two tokens: Read opens the feed, the other
 * subscribes to it or unsubscribes from it. The root folder's action bar opens the RSS menu, where
 * more feeds are found; an area folder is filled by the reply to its "area" request.
 */
public final class LocalFolder extends ItemListScreen implements Callback {

	/**
	 * Every feed of every folder.
	 */
	static Vector entries = new Vector();

	/**
	 * The read-latest feed. Every other feed is its child and copies its new entries into it.
	 */
	static Feed localLatest;

	/**
	 * The menu this folder goes back to.
	 */
	MenuScreen menu;

	/**
	 * The first folder also makes localLatest: a top feed takes the sign-in screen's main menu as
	 * its menu, so it can be built only once the controller's view exists.
	 */
	public LocalFolder(ScreenHost host, MenuScreen owner) {
		super(host, null);
		menu = owner;
		if (localLatest == null) {
			localLatest = new Feed(host, null, "class-latest");
		}
	}

	/**
	 * Reads one feed record, "tag,title,description", and adds the feed as a child of
	 * localLatest. The tag is the feed's key as Feed reads it: the part after its last '-'. All
	 * three fields are consumed even when the record is incomplete and dropped.
	 */
	final void addFromSpec(TextParser parser) {
		String tag = parser.nextField();
		String title = parser.nextField();
		String description = parser.nextField();
		if (tag == null || tag.length() == 0 || title == null) {
			return;
		}
		// A feed some folder already has gets a row here too, so both rows show its state.
		for (int i = 0; i < entries.size(); i++) {
			Feed known = (Feed) entries.elementAt(i);
			if (tag.equals(known.getTag())) {
				addItem(known);
				return;
			}
		}
		Feed feed = new Feed(screenManager, localLatest, tag);
		feed.feedTitle = title;
		feed.description = description;
		addItem(feed);
	}

	/**
	 * Adds a row for the feed and lists the feed in entries once.
	 */
	final void addItem(Feed feed) {
		String caption = feed.feedTitle;
		if (caption == null || caption.trim().length() == 0) {
			caption = feed.getTag();
		}
		MenuItem2 row = createItem(caption);
		if (row == null) {
			return;
		}
		row.content = feed;
		// Feed.onEntry does nothing, so selecting the row keeps it selected and shows its tokens.
		row.parent = feed;
		row.tokens = new TextLabel[2];
		row.tokens[0] = new TextLabel(LocaleStrings.read);
		// This token is drawn as Subscribe or Unsubscribe from the feed's state.
		row.tokens[1] = new TextLabel(LocaleStrings.subscribe);
		// The selected row grows by the token row and by the wrapped description.
		row.expandedHeight = lineSpacing;
		if (feed.description != null && feed.description.length() > 0) {
			wrapText(row, feed.description);
		}
		appendItem(row);
		if (!entries.contains(feed)) {
			entries.addElement(feed);
		}
	}

	/**
	 * The Read token opens the row's feed.
	 */
	public void activate(MenuItem2 item) {
		screenManager.showScreen(item.content);
	}

	/**
	 * The action bar opens the RSS menu: typing an address, popular feeds and areas.
	 */
	public void clearCommandMode() {
		super.clearCommandMode();
		screenManager.showScreen(((AppController) screenManager).view.rssMenu);
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	/**
	 * The reply to the "area" request: "<lead>,area,n" and then n feed records as addFromSpec
	 * reads them.
	 */
	public final void onMessage(String reply) {
		TextParser parser = new TextParser();
		if (!parser.parseResponse(reply)) {
			screenManager.showNotice(LocaleStrings.serverError);
			return;
		}
		// The first field is skipped; the second is the reply type.
		parser.nextField();
		String type = parser.nextField();
		if (type.equals("area")) {
			int count = parser.nextInt();
			for (int i = 0; i < count; i++) {
				addFromSpec(parser);
			}
			requestRepaint();
		}
	}

	public final void onSuccess() {
		screenManager.updateNotice(LocaleStrings.ready);
	}

	/**
	 * showNotice leaves a notice that still shows (the request's "Loading...") as it is, so the
	 * text is also put into that one.
	 */
	public final void onError(String message) {
		screenManager.showNotice(LocaleStrings.networkError);
		screenManager.updateNotice(LocaleStrings.networkError);
	}

	public final void onData(int code, byte[] data) {
	}
}
