import java.util.Vector;

/**
 * Media top menu
 */
public final class MediaMenu extends ItemListScreen implements Callback {

    /* If set to true, allows to browse all areas */
    private static boolean allowAreas = true;

    /* Top selected nested menu */
    private Vector children = new Vector();

    /* Popular menu */
    private MediaMenu popularMenu;

    /**
     * Constructs top menu, which contains other areas with media
     */
    MediaMenu(ScreenHost screenHost) {
        super(screenHost, null);
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    /**
     * Enter entry of top menu
     */
    public final void onEntry(MenuItem2 item) {
        Request request;

        // Items built by onMessage point their content at the address form, so they open it
        // with the item's key as its text.
        if (item.content == ((AppController) screenManager).view.addFeedForm) {
            ((AppController) screenManager).view.addFeedForm.urlField.setString(item.key);
            screenManager.showScreen(((AppController) screenManager).view.addFeedForm);

        } else if (item.key.startsWith("rss-popular")) {
            // The popular menu is requested only once; later entries reuse the cached menu without
            // fetching again.
            if (popularMenu == null) {
                popularMenu = new MediaMenu(screenManager);
                request = new Request("media");
                request.addField("popular");
                request.addField(item.key);
                screenManager.sendRequest(request, popularMenu);
            }
            screenManager.showScreen(popularMenu);

        } else {
            // A folder already opened for this key is reused, and the return skips popping
            // this menu.
            for (int i = 0; i < children.size(); i++) {
                LocalFolder lf = (LocalFolder) children.elementAt(i);
                if (lf.getTag().equals(item.key)) {
                    screenManager.showScreen(lf);
                    return;
                }
            }
            // With allowAreas false, an unknown item only pops this menu.
            if (allowAreas) {
                request = new Request("media");
                request.addField("area");
                request.addField("1");
                request.addField(item.key);
                LocalFolder lf = new LocalFolder(screenManager, ((AppController) screenManager).view.mainMenu);
                screenManager.sendRequest(request, lf);
                screenManager.showScreen(lf);

                // The tag is what the loop above matches on, so it must equal item.key.
                lf.setTag(item.key);

                children.addElement(lf);

            }
        }
        // Removes this menu once the chosen screen has been shown.
        screenManager.popScreen(this);
    }

    public final void onData(int status, byte[] data) {
        // no data except enter
    }

    public final void onSuccess() {
        screenManager.updateNotice(LocaleStrings.ready);
    }

    public final void onError(String message) {
        screenManager.updateNotice(LocaleStrings.ready);
    }

    public void onMessage(String data) {
        //init TextParser
        TextParser parser = new TextParser();
        if (parser.parseResponse(data) == false) {
            return;
        }
        String key;
        String description;

        // The first field is skipped; the second carries the key.
        parser.nextField();
        key = parser.nextField();            // should be "popular"

        if (key.equals("popular")) {
            int count = parser.nextInt();        // number of rows
            // Zero rows shows an alert, and the loop below then adds nothing.
            if (count == 0) {
                screenManager.showAlert(LocaleStrings.serverError);
            }

            for (int c = 0; c < count; c++) {      // for each row call this.appendItem(item)
                key = parser.nextField();
                description = parser.nextField();

                // Rows with a missing key or description are skipped.
                if (key != null && description != null) {
                    MenuItem2 item = this.createItem(description);
                    item.key = key;
                    // Pointing content at the address form routes these items to the first
                    // branch of onEntry.
                    item.content = ((AppController) screenManager).view.addFeedForm;
                    item.parent = this;
                    appendItem(item);
                }
            }
        }
    }

}
