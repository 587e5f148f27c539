import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
  * The UI of the application's main menu. 
  */
public final class MenuScreen extends ItemListScreen implements EntryListener , Callback {
    private Vector menuEntries = new Vector();

    ScreenHost2 inviteForm;
    ScreenHost2 source;
    LocalFolder rootFolder;
    private MenuItem2 readLatestItem;
    private MenuItem2 exitItem;
    MenuItem2 backItem;
    private Image separatorImage;
    
    private static Image backgroundImage;
    private boolean needsRepaint = true;
    private int listWidth = 0;
    private int listLeft;
    private int listTop;
    private int scrollOffset;
    private boolean initialLoad = false;
    private RefreshTask slideTimer;
    private int visibleHeight;

    private boolean shown = false;
    private int scrollStep;
    
    public MenuScreen(ScreenHost host, ScreenHost2 source, String caption) {
        super(host,null);

        scrollStep = currentFont.getHeight();
        this.applyFont(currentFont);

        this.source = source;
        // The list starts two bold medium line heights down, leaving room for the header.
        listTop = boldMediumHeight*2;
        // List width is fixed to the width of twenty digits, whatever the screen width.
        screenWidth = listWidth = currentFont.stringWidth("12345678901234567890");
        // Centers the list; this goes negative on screens narrower than twenty digits.
        listLeft = (host.getWidth() - (listWidth)) / 2;
        
        // The exit item is added only when the menu was opened from the login screen.
        if(source instanceof LoginScreen) {
            exitItem = this.createMenuItem(LocaleStrings.exit);
            prependItem(exitItem);
        }

        // half-transparent background, drawn in strips 10 pixels high
        int[] buf = new int[host.getWidth()*host.getHeight()];
        for(int i=0; i<buf.length; i++) buf[i] = 0x80222222;
        // Only the first width*10 values form the image; paintList tiles this 10-pixel strip down
        // the screen, and 0x80 alpha makes it half transparent.
        backgroundImage = Image.createRGBImage(buf,host.getWidth(),10,true);

        // separator image (gradient background)
        if(separatorImage == null)
            separatorImage = createGradientImage(host.getWidth(), currentFont.getHeight() << 1, 0x228B22, 0x98FB98, "vertical");
    }

    /**
     * The special items are checked before the generic path; an item without content does nothing.
     */
    public final void onEntry(MenuItem2 item) {
        if(item == exitItem) {
            screenManager.exit();
            return;
        }
        if(item == readLatestItem) {
            screenManager.showScreen(LocalFolder.localLatest);
            hide();
            return;
        }
        if(item == backItem) {
            hide();
            screenManager.popScreen(item.content);
            return;
        }
        if(item.content == null) return;
        // The menu goes first: popping it after would make a form current twice, and the emulator's
        // second setCurrent takes the focus from the form's fields.
        screenManager.hideMenu();
        screenManager.showScreen(item.content);
    }
    
    public final void paintList(Graphics g) {
        // The background is drawn once, then again only after onResume sets needsRepaint.
        if(needsRepaint && backgroundImage != null) {
            for(int i=0; i<screenManager.getHeight(); i+= 10)
                g.drawImage(backgroundImage, 0, i, 0);
            needsRepaint = false;
        }

        drawHeader(g,screenManager,0);

        // show list contents in a clipping area
        g.setClip(listLeft, listTop, listWidth, visibleHeight);
        screenWidth = this.listWidth;
        
        for(int i=0; i<items.size(); i++) {
            MenuItem2 item = (MenuItem2)items.elementAt(i);
            
            // item.y is relative to the list top, so scrolling subtracts scrollOffset.
            int drawY = 0 + item.y - scrollOffset;
            
            drawY += listTop;
            if(i == focusIndex) {
                int height = item.height;
                // draw selection highlight rectangle
                g.setColor(0x228B22);
                // width is listWidth, set in createMenuItem, so the highlight spans the whole
                // list.
                g.fillRect(item.x, drawY, item.width, height);
                g.setColor(0xFFFFFF);
            } else {
                // if not cursor item show separator
                if(separatorImage != null)
                    g.drawImage(separatorImage, item.x, drawY, Graphics.TOP|Graphics.LEFT);

                g.setColor(0x114411);
            }

            int lineOffset = 0;
            drawY += boldSmallHeight / 2;
                                    
            g.setFont(font);            
            // Lines stop once drawY passes screenHeight, even if some remain.
            for(int j=0; j<item.lines.length && drawY<=this.screenHeight; j++) {
                int stringWidth = font.stringWidth(item.lines[j]);
                // center the line
                int textAlignOffset = (screenWidth - stringWidth) / 2 + item.x;
                g.drawString(item.lines[j],textAlignOffset,drawY+lineOffset,0);
                lineOffset += boldSmallHeight;
            }
        }
    }
    
    final void selectItem(int index) {
        if(index >= 0 && index < this.items.size()) {
            MenuItem2 item = (MenuItem2) this.items.elementAt(index);
            if(item.parent != null) item.parent.onEntry(item);
        }
        // The repaint happens even when index is out of range.
        requestRepaintRegion(listLeft,listTop,screenWidth,contentHeight);
    }

    final void focusItem(int index) {
        if(index >= 0 && index < this.items.size()) {
            this.items.elementAt(index);
            this.focusIndex = index;
        } else this.focusIndex = -1;
        requestRepaintRegion(listLeft,listTop,this.screenWidth,this.contentHeight);
    }

    final void onFocus() {
    }

    /**
     * A press above the list marks the event unhandled; the following drag then calls hide.
     */
    public final void onPointerPressed(int x, int y) {
        this.unhandledKey = false;
        if(y < listTop) {
            unhandledKey = true;
        } else {
            focusItem(hitTest(x,y - listTop));
        }
        this.dragging = false;
        this.touchX = x;
        this.touchY = y;
    }
    
    /**
     * Unless flagged, a drag selects the focused item, or calls hide when nothing is focused;
     * nothing happens once dragging is set.
     */
    public final void onPointerDragged(int x, int y) {
        if(unhandledKey) {
            hide();
        } else {
            unhandledKey = false;
            if(dragging) {
                return;
            } else {
                if(focusIndex == -1) {
                    hide();
                } else selectItem(focusIndex);
            }
        }
    }
    
    public final void onPointerReleased(int x, int y) {         
        if(!dragging) {
            int dy = (y - touchY); // moved distance in pixels
            int dx = (x - touchX);
            // Moving more than one boldSmallHeight on either axis counts as a drag: focus and
            // selection are cleared and further drags are ignored.
            if(Math.abs(dy) > boldSmallHeight || Math.abs(dx) > boldSmallHeight) {
                if(!dragging) {
                    this.focusIndex = -1;
                    this.selectedIndex = -1;
                    requestRepaintRegion(listLeft,listTop,screenWidth,contentHeight);
                }
                dragging = true;
            }
        }
    }
    
    public final void onKeyPressed(int keyCode) {
        scroller.stopRepeat();
        // Game actions are checked first; the numeric keys below are reached only when no game
        // action matched.
        int gameKey = screenManager.getCanvas().getGameAction(keyCode);
        unhandledKey = false;
        switch(gameKey) {
            case Canvas.UP:
                moveUp();
                return;
            case Canvas.DOWN:
                moveDown();
                return;
            // LEFT jumps to the first item and RIGHT to the last.
            case Canvas.LEFT:
                focusItem(0);
                return;
            case Canvas.RIGHT:
                focusItem(items.size()-1);
                return;
            case Canvas.FIRE:
                confirm();
                return;
            default:
                break;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                moveUp();
                return;
            case Canvas.KEY_NUM8:
                moveDown();
                return;
            case Canvas.KEY_NUM4:
                focusItem(0);
                return;
            case Canvas.KEY_NUM6:
                focusItem(items.size()-1);
                return;
            case Canvas.KEY_NUM5:
                confirm();
                return;
            default:
                // An unmatched key leaves the flag set, so onKeyReleased calls hide.
                unhandledKey = true;
        }
    }

    public final void onKeyReleased(int keyCode) { 
        scroller.stopRepeat();
        if(unhandledKey) {
            hide();
        }
        unhandledKey = false;
    }    

    /**
     * Every menu item starts at listLeft, is listWidth wide, and reports selection to this
     * screen's onEntry.
     */
    final MenuItem2 createMenuItem(String caption) {
        MenuItem2 newItem = this.createItem(caption);
        newItem.x = this.listLeft;
        newItem.width = this.listWidth;
        newItem.parent = this;
        return newItem;
    }

    /**
     * Expects an item count, then "menu type caption" or "rss ..." records, then a count of keys
     * to enable; source must be a LoginScreen or the casts fail.
     */
    public final void parseMenu(TextParser parser) {
        int item_count = parser.nextInt();
        
        MenuItem2 item;

        for(int i=0; i<item_count; i++) {
            String menu_tag = parser.nextField();
            
            if(menu_tag.equals("menu")) {
                String type = parser.nextField();
                String menuCap = parser.nextField();

                if(type.equals("rss") && rootFolder == null) {
                        rootFolder = new LocalFolder(this.screenManager,this); // the root subscription folder
                        menuEntries.addElement(rootFolder);
                } else if(type.equals("recommend")) {
                    inviteForm = new InviteForm(screenManager, ((LoginScreen) source).updateUrl, null);
                        menuEntries.addElement(inviteForm);
                } else if(type.equals("feedback")) {
                    menuEntries.addElement(((LoginScreen) source).feedbackForm);
                } else if(type.equals("swupdate")) {
                    menuEntries.addElement(((LoginScreen) source).updateScreen);
                } else if(!type.equals("rss")) {
                    continue; // a menu type not known here gets no item
                }

                item = this.createMenuItem(menuCap);

                // A second rss record opens the same folder as the first.
                item.content = type.equals("rss") ? this.rootFolder : (ScreenHost2) this.menuEntries.lastElement();
                item.content.setTag(type);                        
                this.prependItem(item);

                // The read-latest item is added once, right after the first rss menu item, and
                // opens the same folder.
                if(type.equals("rss") && readLatestItem == null) {
                    readLatestItem = this.createMenuItem(LocaleStrings.readLatest);
                    this.prependItem(readLatestItem);
                    readLatestItem.content = this.rootFolder;
                }
                continue;
            } else if(menu_tag.equals("rss")) {
                // An rss record relies on rootFolder, which only a preceding rss menu record
                // creates.
                this.rootFolder.addFromSpec(parser);

                continue;
            }
        }

        // add recorded locally subscriptions to the list of remote ones
        for(int i=0; i<((LoginScreen) source).store.keys.size(); i++) {
            String key = (String)((LoginScreen) source).store.keys.elementAt(i);
            String seen = (String)((LoginScreen) source).store.lastSeen.elementAt(i);
            String title = (String)((LoginScreen) source).store.titles.elementAt(i);
            String desc = (String)((LoginScreen) source).store.descriptions.elementAt(i);

            if(key.startsWith("rss-url-") && title != null && title.length() >= 0) {
                Feed feed = new Feed(this.screenManager,LocalFolder.localLatest,key);
                feed.lastSeen = seen;
                feed.feedTitle = title;
                feed.description = desc;
                feed.enabled = true;
                rootFolder.addItem(feed);
            }
        }
        
        for(int i=0; i<items.size(); i++) {
            item = (MenuItem2) items.elementAt(i);
        }
        
        // subscription instructions
        int flag_count = parser.nextInt();

        // Every feed with a matching key is enabled, not just the first.
        for(int i=0; i<flag_count; i++) {
            String key = parser.nextToken();

            for(int j=0; j < LocalFolder.entries.size(); j++) {
                Feed f = (Feed) LocalFolder.entries.elementAt(j);
                
                if(f.feedKey.equals(key)) {
                    f.setEnabled(true); // activate the subscription
                }
            }
        }

        for(int i=0; i<((LoginScreen) source).store.keys.size(); i++) {
            String key = (String) ((LoginScreen) source).store.keys.elementAt(i);
            String seen = (String) ((LoginScreen) source).store.lastSeen.elementAt(i);
           
            for(int j = 0; j < LocalFolder.entries.size(); j++) {
                Feed f = (Feed) LocalFolder.entries.elementAt(j);

                if(key.equals(f.feedKey)) {
                    // For keys without the rss-url- prefix, seen must be a decimal integer or
                    // parseInt throws; only the first matching feed is updated.
                    if(!key.startsWith("rss-url-")) f.mark = Integer.parseInt(seen);
                    f.enabled = true;
                    break;
                }
            }
        }

        sendRefresh(LocalFolder.localLatest.anchor);
    }

    /**
     * Builds a comma-led list, e.g. keys a and b give ",a,b" with count 2, covering only session
     * feeds that are not rss-url- feeds.
     */
    final void sendRefresh(int refresh_key) {
        String param = "";
        Request req;
        int url_count=0;
        
        req = new Request ("media");
        req.addField("refresh");
        req.addField(refresh_key + "");

        for(int i=0; i<LocalFolder.entries.size(); i++) {
            Feed feed = (Feed)LocalFolder.entries.elementAt(i);

            if(containsRssUrl(feed.feedKey) && !feed.getTag().startsWith("rss-url-")) {
                param+= "," + feed.feedKey;
                url_count++;
            }
        }
        req.addField(url_count+"");
        req.addList(param);

        screenManager.sendRequest(req,this);
            
        // external RSS feeds
        for(int i=0; i<LocalFolder.entries.size(); i++) {
            Feed feed = (Feed) LocalFolder.entries.elementAt(i);

            // rss-url- feeds are queried directly with the prefix stripped, e.g. tag "rss-url-abc"
            // queries "abc".
            if(feed.getTag().startsWith("rss-url-") && containsRssUrl(feed.getTag())) {
                screenManager.sendQuery(feed.getTag().substring("rss-url-".length()),feed,2);
            }
        }
   }
    
    /**
     * A response that fails to parse shows an error and goes back; only "refresh" responses are
     * acted on.
     */
    public final void onMessage(String data) {
        TextParser p = new TextParser();

        if(!p.parseResponse(data)) {
            screenManager.updateNotice(LocaleStrings.serverError + " " + LocaleStrings.tryAgain);
            screenManager.showMenu();
        } else {
            p.nextField(); // skip the leading field
            String type = p.nextField();
            
            if(type.equals("refresh")) {
                int count = p.nextInt();
                
                if(count > 0) {
                    for(int i=0; i<count; i++) {
                        String key = p.nextToken();
                        for(int j=0; j<LocalFolder.entries.size(); j++) {
                            Feed f = (Feed) LocalFolder.entries.elementAt(j);
                            
                            // Each key updates only the first feed with that key.
                            if(f.feedKey.equals(key)) {
                                f.parseEntry(p,true); // load remote item data
                                break;
                            }
                        }
                        
                    }                    
                    this.initialLoad = true;
                    screenManager.updateNotice(LocaleStrings.ready);
                }
                else
                {
                    this.initialLoad = true;
                    this.screenManager.updateNotice(LocaleStrings.ready);
                }
                // The busy flag is cleared even when the response listed no feeds.
                LocalFolder.localLatest.hideActions = false;
                screenManager.repaintTarget(LocalFolder.localLatest);
            }
        }
    }

    public final void onSuccess() {
        // The server error shows only until a refresh response has been handled.
        if(!initialLoad) screenManager.showNotice(LocaleStrings.serverError);
    }
    public final void onError(String msg) {
        screenManager.showNotice(LocaleStrings.networkError);
        screenManager.updateNotice(LocaleStrings.networkError); // over a "Loading..." still showing
        LocalFolder.localLatest.hideActions = false; // "Get more..." can be tried again
        return;
    }
    public final void onData(int dataType, byte[] rawData) {}

    final void prependItem(MenuItem2 item) {
        this.insertItem(item,0);
        // scrollOffset grows with each item so the list can slide in from below when shown.
        this.scrollOffset += item.height;
        visibleHeight += item.height;
        if(this.shown && slideTimer == null) {
            slideTimer = screenManager.scheduleTask(this,25,25);
        }
    }

    /**
     * While shown, the list slides up one font height per tick until it reaches 0, e.g. 50, 35,
     * 20, 5, 0, and then the timer closes.
     */
    public final void tick() {
        if(shown) {
            if(scrollOffset - scrollStep > 0) {
                scrollOffset -= scrollStep;
            } else {
                scrollOffset = 0;
                if(slideTimer != null) {
                    screenManager.cancelTask(slideTimer);
                    slideTimer = null;
                }
            }
        } else {
            hide();
        }
        requestRepaintRegion(listLeft,listTop,screenWidth,contentHeight);
	}

	/**
	 * Showing the screen starts the slide-in; a second call while shown opens no second timer.
	 */
	public final void show()
	{
		this.screenManager.showScreen(this);
		if(!shown)
		{
			this.shown = true;
			if(slideTimer == null)
				this.slideTimer = screenManager.scheduleTask(this, 25, 25);
		}
	}

    /**
     * Acts only while shown: it stops the timer, pops the screen and resets scrollOffset so the
     * next show slides in from full height.
     */
    public final void hide() {
        if(shown) {
            if(slideTimer != null) {
                screenManager.cancelTask(slideTimer);
                slideTimer = null;
            }
            shown = false;
            screenManager.popScreen(this);
            scrollOffset = visibleHeight;
        }
    }
    
    public final void commandAction(Command command, Displayable screen) {
        try {
            super.commandAction(command,screen);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            screenManager.recordEvent(3);
        }
    }
    
    public final void onResume() {
        // Gives focus to the first item when nothing is focused.
        if(this.currentIndex() == -1 && !items.isEmpty())
            focusItem(0);
        this.needsRepaint = true;
    }

    public final void onPause() {}
    
    private boolean containsRssUrl(String url) {
        for(int i=0; i<((LoginScreen) source).store.keys.size(); i++) {
            String key = (String)((LoginScreen) source).store.keys.elementAt(i);
            if(url.equals(key)) return true;
        }
        return false;
    }
}
