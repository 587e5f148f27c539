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
    public final void onEntry(MenuItem2 mi) {
        Request request;

        // Items built by onMessage point their content at the address form, so they open it
        // with the item's iconName as its text.
        if (mi.content == ((AppController) screenManager).view.rssHandler) {
            ((AppController) screenManager).view.rssHandler.urlField.setString(mi.iconName);
            screenManager.showScreen(((AppController) screenManager).view.rssHandler);

        } else if (mi.iconName.startsWith("rss-popular")) {
            final MediaMenu fmenu = this;
            // The popular menu is requested only once; later entries reuse the cached menu without
            // fetching again.
            if (fmenu.popularMenu == null) {
                fmenu.popularMenu = new MediaMenu(fmenu.screenManager);
                request = new Request("media");
                request.addField("popular");
                request.addField(mi.iconName);
                fmenu.screenManager.sendRequest(request, fmenu.popularMenu);
            }
            fmenu.screenManager.showScreen(fmenu.popularMenu);

        } else {
            // A folder already opened for this iconName is reused, and the return skips popping
            // this menu.
            for (int i = 0; i < children.size(); i++) {
                LocalFolder lf = (LocalFolder) children.elementAt(i);
                if (lf.getTag().equals(mi.iconName)) {
                    screenManager.showScreen(lf);
                    return;
                }
            }
            // With allowAreas false, an unknown item only pops this menu.
            if (allowAreas) {
                request = new Request("media");
                request.addField("area");
                request.addField("1");
                request.addField(mi.iconName);
                LocalFolder lf = new LocalFolder(screenManager, ((AppController) screenManager).view.responseHandler);
                screenManager.sendRequest(request, lf);
                screenManager.showScreen(lf);

                // The tag is what the loop above matches on, so it must equal mi.iconName.
                lf.setTag(mi.iconName);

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

    public final void onError(String path) {
        screenManager.updateNotice(LocaleStrings.ready);
    }

    public void onMessage(String data) {
        //init TextParser
        TextParser tp = new TextParser();
        if (tp.parseResponse(data) == false) {
            return;
        }
        String s;                     // the key
        String s01;                     // the description

        // The first field is skipped; the second carries the key.
        tp.nextField();
        s = tp.nextField();            // should be "popular"

        if (s.equals("popular")) {
            int count = tp.nextInt();        // number of rows
            // Zero rows shows an alert, and the loop below then adds nothing.
            if (count == 0) {
                screenManager.showAlert(LocaleStrings.serverError);
            }

            for (int c = 0; c < count; c++) {      // for each row call this.handleEvent(mi)
                s = tp.nextField();
                s01 = tp.nextField();

                // Rows with a missing key or description are skipped.
                if (s != null && s01 != null) {
                    MenuItem2 mi = this.createItem(s01);
                    mi.iconName = s;
                    // Pointing content at the address form routes these items to the first
                    // branch of onEntry.
                    mi.content = ((AppController) screenManager).view.rssHandler;
                    mi.parent = this;
                    handleEvent(mi);
                }
            }
        }
    }

}
