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

        // Items built by loadPopular point their content at the session screen, so they open it
        // with the item's iconName as its text.
        if (mi.content == ((AppController) screenManager).view.session) {
            ((AppController) screenManager).view.session.textItem.setString(mi.iconName);
            screenManager.showScreen(((AppController) screenManager).view.session);

        } else if (mi.iconName.startsWith("rss-popular")) {
            final MediaMenu fmenu = this;
            // The popular menu is requested only once; later entries reuse the cached menu without
            // fetching again.
            if (fmenu.popularMenu == null) {
                fmenu.popularMenu = new MediaMenu(fmenu.screenManager);
                request = new Request("media");
                request.add("popular");
                request.add(mi.iconName);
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
                request.add("area");
                request.add("1");
                request.add(mi.iconName);
                LocalFolder lf = new LocalFolder(screenManager, ((AppController) screenManager).view.screenStack);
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

    public final void showActions() {
        screenManager.updateNotice(LocaleStrings.ready);
    }

    public final void onPathSelected(String path) {
        screenManager.updateNotice(LocaleStrings.ready);
    }

    public void loadPopular(String data) {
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
                    // Pointing content at the session screen routes these items to the first
                    // branch of onEntry.
                    mi.content = ((AppController) screenManager).view.session;
                    mi.parent = this;
                    handleEvent(mi);
                }
            }
        }
    }

}
