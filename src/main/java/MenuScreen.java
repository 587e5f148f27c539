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

    ScreenHost2 recommendItem;
    ScreenHost2 login;
    LocalFolder rssItem;
    private MenuItem2 refreshItem;
    private MenuItem2 backItem;
    MenuItem2 feedbackItem;
    private Image separatorImage;
    
    private static Image backgroundImage;
    private boolean needsRepaint = true;
    private int listWidth = 0;
    private int listLeft;
    private int listTop;
    private int scrollOffset;
    private boolean initialLoad = false;
    private RefreshTask progressIndicator;
    private int visibleHeight;

    private boolean loading = false;
    private int scrollStep;
    
    public MenuScreen(ScreenHost p, ScreenHost2 source, String caption) {
        super(p,null);

        scrollStep = currentFont.getHeight();
        this.applyFont(currentFont);

        this.login = source;
        // The list starts two small-font line heights down, leaving room for the header.
        listTop = smallHeight*2;
        // List width is fixed to the width of twenty digits, whatever the screen width.
        screenHeight = listWidth = currentFont.stringWidth("12345678901234567890");
        // Centers the list; this goes negative on screens narrower than twenty digits.
        listLeft = (p.getWidth() - (listWidth)) / 2;
        
        // The exit item is added only when the menu was opened from the login screen.
        if(source instanceof LoginScreen) {
            backItem = this.createItem2(LocaleStrings.exit);
            appendItem(backItem);
        }

        // half-transparent background, drawn in strips 10 pixels high
        int[] buf = new int[p.getWidth()*p.getHeight2()];
        for(int i=0; i<buf.length; i++) buf[i] = 0x80222222;
        // Only the first width*10 values form the image; paintList tiles this 10-pixel strip down
        // the screen, and 0x80 alpha makes it half transparent.
        backgroundImage = Image.createRGBImage(buf,p.getWidth(),10,true);

        // separator image (gradient background)
        if(separatorImage == null)
            separatorImage = createGradientImage(p.getWidth(), currentFont.getHeight() << 1, 0x228B22, 0x98FB98, "vertical");
    }

    /**
     * The special items are checked before the generic path; an item without content does nothing.
     */
    public final void onEntry(MenuItem2 item) {
        if(item == backItem) {
            screenManager.lockInput();
            return;
        }
        if(item == refreshItem) {
            screenManager.showScreen(LocalFolder.localLatest);
            moveRight();
            return;
        }
        if(item == feedbackItem) {
            moveRight();
            screenManager.popScreen(item.content);
            return;
        }
        if(item.content == null) return;
        // The menu goes first: popping it after would make a form current twice, and the emulator's
        // second setCurrent takes the focus from the form's fields.
        screenManager.reset();
        screenManager.showScreen(item.content);
    }
    
    public final void paintList(Graphics g) {
        // The background is drawn once, then again only after onResume sets needsRepaint.
        if(needsRepaint && backgroundImage != null) {
            for(int i=0; i<screenManager.getHeight2(); i+= 10)
                g.drawImage(backgroundImage, 0, i, 0);
            needsRepaint = false;
        }

        drawHeader(g,screenManager,0);

        // show list contents in a clipping area
        g.setClip(listLeft, listTop, listWidth, visibleHeight);
        screenHeight = this.listWidth;
        
        for(int i=0; i<items.size(); i++) {
            MenuItem2 item = (MenuItem2)items.elementAt(i);
            
            // item.y is relative to the list top, so scrolling subtracts scrollOffset.
            int drawY = 0 + item.y - scrollOffset;
            
            drawY += listTop;
            if(i == focusIndex) {
                int height = item.contentHeight;
                // draw selection highlight rectangle
                g.setColor(0x228B22);
                // contentOffset is listWidth, set in createItem2, so the highlight spans the whole
                // list.
                g.fillRect(item.x, drawY, item.contentOffset, height);
                g.setColor(0xFFFFFF);
            } else {
                // if not cursor item show separator
                if(separatorImage != null)
                    g.drawImage(separatorImage, item.x, drawY, Graphics.TOP|Graphics.LEFT);

                g.setColor(0x114411);
            }

            int lineOffset = 0;
            drawY += bodyHeight / 2;
                                    
            g.setFont(font);            
            // Lines stop once drawY passes screenWidth, even if some remain.
            for(int j=0; j<item.lines.length && drawY<=this.screenWidth; j++) {
                int stringWidth = font.stringWidth(item.lines[j]);
                // center the line
                int textAlignOffset = (screenHeight - stringWidth) / 2 + item.x;
                g.drawString(item.lines[j],textAlignOffset,drawY+lineOffset,0);
                lineOffset += bodyHeight;
            }
        }
    }
    
    final void selectItem(int index) {
        if(index >= 0 && index < this.items.size()) {
            MenuItem2 item = (MenuItem2) this.items.elementAt(index);
            if(item.parent != null) item.parent.onEntry(item);
        }
        // The repaint happens even when index is out of range.
        requestRepaintRegion(listLeft,listTop,screenHeight,contentHeight);
    }

    final void focusItem(int index) {
        if(index >= 0 && index < this.items.size()) {
            this.items.elementAt(index);
            this.focusIndex = index;
        } else this.focusIndex = -1;
        requestRepaintRegion(listLeft,listTop,this.screenHeight,this.contentHeight);
    }

    final void onFocus() {
    }

    /**
     * A press above the list marks the event unhandled; the following drag then calls moveRight.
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
     * Unless flagged, a drag selects the focused item, or calls moveRight when nothing is focused;
     * nothing happens once dragging is set.
     */
    public final void onPointerDragged(int x, int y) {
        if(unhandledKey) {
            moveRight();
        } else {
            unhandledKey = false;
            if(dragging) {
                return;
            } else {
                if(focusIndex == -1) {
                    moveRight();
                } else selectItem(focusIndex);
            }
        }
    }
    
    public final void onPointerReleased(int x, int y) {         
        if(!dragging) {
            int dy = (y - touchY); // moved distance in pixels
            int dx = (x - touchX);
            // Moving more than one bodyHeight on either axis counts as a drag: focus and selection
            // are cleared and further drags are ignored.
            if(Math.abs(dy) > bodyHeight || Math.abs(dx) > bodyHeight) {
                if(!dragging) {
                    this.focusIndex = -1;
                    this.selectedIndex = -1;
                    requestRepaintRegion(listLeft,listTop,screenHeight,contentHeight);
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
                // An unmatched key leaves the flag set, so onKeyReleased calls moveRight.
                unhandledKey = true;
        }
    }

    public final void onKeyReleased(int keyCode) { 
        scroller.stopRepeat();
        if(unhandledKey) {
            moveRight();
        }
        unhandledKey = false;
    }    

    /**
     * Every menu item starts at listLeft, is listWidth wide, and reports selection to this
     * screen's onEntry.
     */
    final MenuItem2 createItem2(String caption) {
        MenuItem2 newItem = this.createItem(caption);
        newItem.x = this.listLeft;
        newItem.contentOffset = this.listWidth;
        newItem.parent = this;
        return newItem;
    }

    /**
     * Expects an item count, then "menu type caption" or "rss ..." records, then a count of keys
     * to enable; login must be a LoginScreen or the casts fail.
     */
    public final void parseMenu(TextParser parser) {
        int item_count = parser.nextInt();
        
        MenuItem2 item;

        for(int i=0; i<item_count; i++) {
            String menu_tag = parser.nextField();
            
            if(menu_tag.equals("menu")) {
                String type = parser.nextField();
                String menuCap = parser.nextField();

                if(type.equals("rss") && rssItem == null) {
                        rssItem = new LocalFolder(this.screenManager,this); // the root subscription folder
                        menuEntries.addElement(rssItem);
                } else if(type.equals("recommend")) {
                    recommendItem = new InviteForm(screenManager, ((LoginScreen) login).url, null);
                        menuEntries.addElement(recommendItem);
                } else if(type.equals("feedback")) {
                    menuEntries.addElement(((LoginScreen) login).listing);
                } else if(type.equals("swupdate")) {
                    menuEntries.addElement(((LoginScreen) login).feedLoader);
                } else if(!type.equals("rss")) {
                    continue; // a menu type not known here gets no item
                }

                item = this.createItem2(menuCap);

                // A second rss record opens the same folder as the first.
                item.content = type.equals("rss") ? this.rssItem : (ScreenHost2) this.menuEntries.lastElement();
                item.content.setTag(type);                        
                this.appendItem(item);

                // The read-latest item is added once, right after the first rss menu item, and
                // opens the same folder.
                if(type.equals("rss") && refreshItem == null) {
                    refreshItem = this.createItem2(LocaleStrings.readLatest);
                    this.appendItem(refreshItem);
                    refreshItem.content = this.rssItem;
                }
                continue;
            } else if(menu_tag.equals("rss")) {
                // An rss record relies on rssItem, which only a preceding rss menu record creates.
                this.rssItem.addFromSpec(parser);

                continue;
            }
        }

        // add recorded locally subscriptions to the list of remote ones
        for(int i=0; i<((LoginScreen) login).session.keys.size(); i++) {
            String key = (String)((LoginScreen) login).session.keys.elementAt(i);
            String seen = (String)((LoginScreen) login).session.lastSeen.elementAt(i);
            String title = (String)((LoginScreen) login).session.titles.elementAt(i);
            String desc = (String)((LoginScreen) login).session.descriptions.elementAt(i);

            if(key.startsWith("rss-url-") && title != null && title.length() >= 0) {
                Feed feed = new Feed(this.screenManager,LocalFolder.localLatest,key);
                feed.lastSeen = seen;
                feed.title2 = title;
                feed.description = desc;
                feed.enabled = true;
                rssItem.addItem(feed);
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

        for(int i=0; i<((LoginScreen) login).session.keys.size(); i++) {
            String key = (String) ((LoginScreen) login).session.keys.elementAt(i);
            String seen = (String) ((LoginScreen) login).session.lastSeen.elementAt(i);
           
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
            screenManager.goBack();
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

    final void appendItem(MenuItem2 item) {
        this.insertItem(item,0);
        // scrollOffset grows with each item so the list can slide in from below when loading.
        this.scrollOffset += item.contentHeight;
        visibleHeight += item.contentHeight;
        if(this.loading && progressIndicator == null) {
            progressIndicator = screenManager.openSession(this,25,25);
        }
    }

    /**
     * While loading, the list slides up one font height per tick until it reaches 0, e.g. 50, 35,
     * 20, 5, 0, and then the timer closes.
     */
    public final void tick() {
        if(loading) {
            if(scrollOffset - scrollStep > 0) {
                scrollOffset -= scrollStep;
            } else {
                scrollOffset = 0;
                if(progressIndicator != null) {
                    screenManager.closeSession(progressIndicator);
                    progressIndicator = null;
                }
            }
        } else {
            moveRight();
        }
        requestRepaintRegion(listLeft,listTop,screenHeight,contentHeight);
	}

	/**
	 * Showing the screen starts the slide-in; a second call while loading opens no second timer.
	 */
	public final void moveLeft()
	{
		this.screenManager.showScreen(this);
		if(!loading)
		{
			this.loading = true;
			if(progressIndicator == null)
				this.progressIndicator = screenManager.openSession(this, 25, 25);
		}
	}

    /**
     * Acts only while loading: it stops the timer, pops the screen and resets scrollOffset so the
     * next moveLeft slides in from full height.
     */
    public final void moveRight() {
        if(loading) {
            if(progressIndicator != null) {
                screenManager.closeSession(progressIndicator);
                progressIndicator = null;
            }
            loading = false;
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
        for(int i=0; i<((LoginScreen) login).session.keys.size(); i++) {
            String key = (String)((LoginScreen) login).session.keys.elementAt(i);
            if(url.equals(key)) return true;
        }
        return false;
    }
}
