/*
 * Shows a fetched page as a scrollable screen. load asks the PageLoader base to fetch a URL, and
 * openLink pushes the laid-out result onto the history as a new entry and marks the screen ready.
 * Input, paint and the timer then act on the context's current entry. Scrolling is a state machine
 * spread over shared fields: the pointer handlers set dragging, snapping or leave a velocity, and
 * tick, run by a repeating task, moves scrollOffset and repaints. Game-action keys and number keys
 * 2, 4, 5, 6 and 8 are forwarded to the context as directions or fire, while other keys and
 * presses in the header zone open the menu.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BrowserScreen extends PageLoader implements ScreenListener, ScreenLifecycle, ScreenHost2, Border, PointerHandler, Ticker2 {

    /* HTML entity names, each followed by the character it stands for. */
    private static final String[] entityTable = {"auml", "\u00e4", "ouml", "\u00f6", "uuml", "\u00fc", "szlig", "\u00df", "Auml", "\u00c4", "Ouml", "\u00d6", "Uuml", "\u00dc"};

    private AppController host;

    private AppContext context;

    MenuScreen menu;

    private boolean ready = false;

    private boolean dragging;

    /**
     * Recent pointer Y samples, newest at index 0. tick shifts them along, and historyCount (at
     * most 3) marks the oldest valid slot used for the velocity average.
     */
    private int[] pointerYHistory = new int[4];

    private int[] pointerXHistory = new int[4];

    private int pointerX;

    /**
     * While snapping, this holds the remaining snap distance, which scrollTo stores here, instead
     * of a pointer coordinate.
     */
    private int pointerY;

    private int dragStartY;

    private int scrollStart;

    /**
     * Pixels per tick. A positive value moves scrollOffset down the page, because it is an older Y
     * minus a newer Y.
     */
    private int velocity = 0;

    private boolean snapping;

    private int historyCount = 0;

    private long pressTime;

    private static Font regularFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private int fontHeight = regularFont.getHeight();

    private static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private int boldFontHeight = boldFont.getHeight();

    private RefreshTask scrollTask = null;

    /**
     * Page scroll in pixels. A negative value is an overscroll past the top, which tick eases back
     * to zero.
     */
    private int scrollOffset = 0;

    /**
     * Last offset already passed to the current entry, so paint sends only the difference.
     */
    private int lastScrollOffset = 0;

    /**
     * Set when a press lands in the header zone or an unmapped key goes down. The next release
     * then shows the menu instead of reaching the page.
     */
    private boolean forMenu = false;

    /**
     * Hands the entity table to the PageLoader base and builds a menu whose first item is a back
     * item pointing at this screen.
     */
    BrowserScreen(AppController appController, AppContext context) {
        super(entityTable);
        this.host = appController;
        this.context = context;
        this.menu = new MenuScreen(appController, this, null);
        this.menu.backItem = this.menu.createMenuItem(LocaleStrings.back);
        this.menu.backItem.content = this;
        this.menu.prependItem(this.menu.backItem);
    }

    /**
     * Clears ready so input is ignored until openLink shows the result, then issues a GET request
     * through the base class.
     */
    final void load(String url) {
        this.ready = false;
        requestPage(url, "GET", null, null);
    }

    /**
     * A null page shows nothing. Only a page with a root component that was not cancelled becomes
     * a new history entry. Anything thrown inside the try is printed, and ready keeps its previous
     * value.
     */
    public final void openLink(String url, LayoutContext page) {
        if (page != null) {
            lastScrollOffset = 0;
            scrollOffset = 0;
            // scrollOffset is 0 here, so pullOffset gets the full header height. For example, a
            // bold height of 16 gives 32.
            AppContext.getInstance().pullOffset = (2 * this.boldFontHeight) - this.scrollOffset;
            LayoutContainer root = page.getRootComponent();
            if (root != null && !page.isCancelled()) {
                HistoryEntry entry = new HistoryEntry(root, 0, true, this);
                try {
                    AppContext.getHistory().push(entry);
                    entry.setItemListener(this);
                    entry.setScreenListener(this);
                    entry.setCached(false);
                    ((HistoryEntry) this.context.getCurrentEntry()).setScrollPosition(0, 0);
                    this.host.updateNotice(null);
                    this.host.showScreen(this);
                    this.host.repaintTarget(this);
                    // Set last, so input reaches the page only after the entry is pushed and
                    // shown.
                    this.ready = true;
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (url.length() > 15) {
            url.substring(0, 15);
        }
    }

    /**
     * Shows the server-error notice before the base class handles the failure.
     */
    public final void onError(String url, String method, Hashtable headers, Throwable error) {
        this.host.updateNotice(LocaleStrings.serverError);
        super.onError(url, method, headers, error);
    }

    /**
     * A percent of -1 is ignored and 100 shows the ready notice. Any other value, for example 40,
     * shows the loading label followed by " (40%)".
     */
    public final void onProgress(String url, byte status, int percent) {
        if (percent != -1) {
            if (percent == 100) {
                this.host.updateNotice(LocaleStrings.ready);
            } else {
                this.host.showNotice(new StringBuffer().append(LocaleStrings.loading).append(" (").append(percent).append("%)").toString());
            }
        }
    }

    /**
     * Starts one scroll task at most; the history count is reset so the velocity average starts
     * fresh.
     */
    private void startScrolling() {
        if (this.scrollTask == null) {
            this.historyCount = 0;
            this.scrollTask = this.host.scheduleTask(this, 50, 50);
        }
    }

    /**
     * Clearing the field lets the next startScrolling schedule a fresh task. The result is always
     * true.
     */
    private boolean stopScrolling() {
        if (this.scrollTask != null) {
            this.host.cancelTask(this.scrollTask);
            this.scrollTask = null;
        }
        return true;
    }

    /**
     * Turns the gesture into a drag once the pointer is more than one font height from the press
     * point, which onPointerPressed stored in slot 0. With a font height of 15, a press at y=100
     * and an event at y=120 differ by 20, so dragging starts and the timer runs unless the press
     * was in the menu zone. While dragging, this handler only updates pointerX and pointerY, which
     * tick reads each frame.
     */
    public final void onPointerReleased(int x, int y) {
        if (this.ready) {
            this.pointerY = y;
            this.pointerX = x;
            if (!this.dragging) {
                int ya = this.pointerY - this.pointerYHistory[0];
                int xa = this.pointerX - this.pointerXHistory[0];
                if (Math.abs(ya) > this.fontHeight || Math.abs(xa) > this.fontHeight) {
                    this.dragging = true;
                    if (!this.forMenu) {
                        startScrolling();
                    }
                }
            }
        }
    }

    /**
     * Ends the gesture. A drag that ends within 200 ms of the press scrolls one page, and dragging
     * is then cleared so tick moves on to snapping, overscroll or kinetic motion. Without a drag,
     * the event counts as a tap: it opens the menu in the menu zone and otherwise reaches the page
     * as a pointer release.
     */
    public final void onPointerDragged(int x, int y) {
        if (this.ready) {
            if (this.dragging) {
                // A quick flick scrolls by a whole page
                if (System.currentTimeMillis() - this.pressTime <= 200) {
                    // A finger that moved down (end Y greater than start Y) scrolls back toward
                    // the top.
                    if (this.dragStartY - y < 0) {
                        // One page is the screen height minus the two-line header. For example,
                        // 320 - 2*16 = 288 pixels.
                        scrollTo(-(this.host.height - (2 * this.boldFontHeight)));
                    } else {
                        scrollTo(this.host.height - (2 * this.boldFontHeight));
                    }
                }
                this.dragging = false;
            } else if (this.forMenu) {
                this.menu.show();
            } else {
                try {
                    this.context.pointerReleased(x, y);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * A press goes to the page only when it lies below the visible part of the header and is not
     * in a strip three bold lines wide on the right within the top two bold lines. Assuming both
     * bold fonts are 16 high, with scrollOffset 20 and width 240, a press at (230, 20) passes the
     * first test (20 >= 12) but fails both others (230 >= 192, 20 < 32), so it opens the menu.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.ready) {
            this.forMenu = false;
            if (y >= (2 * BaseScreen.boldMediumFont.getHeight()) - this.scrollOffset && (x < this.host.width - (this.boldFontHeight * 3) || y >= this.boldFontHeight << 1)) {
                try {
                    this.context.pointerPressed(x, y);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else {
                this.forMenu = true;
            }
            // Records the press as the reference for drag detection, the flick timing and the
            // scrollStart that tick offsets from.
            this.snapping = false;
            this.dragging = false;
            this.pointerX = x;
            this.pointerXHistory[0] = x;
            this.pointerY = y;
            this.pointerYHistory[0] = y;
            this.dragStartY = y;
            this.scrollStart = this.scrollOffset;
            this.pressTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts an eased scroll; pointerY is reused as the remaining distance, clamped so the page
     * does not scroll above its top.
     */
    private void scrollTo(int distance) {
        // Keeps the target from going above the top. For example, scrollOffset 100 with distance
        // -288 becomes -100.
        if (this.scrollOffset + distance < 0) {
            distance = -this.scrollOffset;
        }
        this.snapping = true;
        this.pointerY = distance;
        this.dragging = false;
        startScrolling();
    }

    /**
     * Before drawing, the change since the last paint is passed to the entry. If the entry then
     * reports a different scroll, that value is adopted, so the screen follows any clamping the
     * entry does. Errors are printed rather than thrown out of paint.
     */
    public final void paint(Graphics graphics) {
        try {
            if (this.context.getCurrentEntry() != null) {
                if (this.lastScrollOffset != this.scrollOffset) {
                    ((HistoryEntry) this.context.getCurrentEntry()).scrollBy(this.scrollOffset - this.lastScrollOffset);
                    this.lastScrollOffset = this.scrollOffset;
                }
                // A negative offset is an overscroll that tick is easing back, so the entry's
                // value does not replace it.
                if (this.scrollOffset >= 0 && this.scrollOffset != ((HistoryEntry) this.context.getCurrentEntry()).getScroll()) {
                    this.scrollOffset = ((HistoryEntry) this.context.getCurrentEntry()).getScroll();
                    this.lastScrollOffset = this.scrollOffset;
                }
                this.context.paintCurrent(graphics);
            }
            // This is the part of the two-line header still on screen. It shrinks as the page
            // scrolls up and is drawn over the page only while positive.
            int headerHeight = (2 * BaseScreen.boldMediumFont.getHeight()) - this.scrollOffset;
            if (headerHeight > 0) {
                if (this.context.getCurrentEntry() != null) {
                    ((HistoryEntry) this.context.getCurrentEntry()).bottomY = this.host.height - regularFont.getHeight();
                }
                ItemListScreen.drawHeader(graphics, this.host, this.scrollOffset);
            } else if (this.context.getCurrentEntry() != null) {
                ((HistoryEntry) this.context.getCurrentEntry()).bottomY = this.host.height - regularFont.getHeight();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /* Advances dragging, snapping and kinetic scrolling by one frame. */
    public final void tick() {
        // Runs one mode per frame, in priority order: dragging, snapping, easing back an
        // overscroll past the top, then kinetic coasting. The timer stops once none of them has
        // motion left.
        int delta = this.dragStartY - this.pointerY;
        if (this.dragging) {
            this.velocity = this.pointerYHistory[0] - this.pointerY;
            this.scrollOffset = this.scrollStart + delta;
            for (int i = this.historyCount; i > 0; i--) {
                this.pointerYHistory[i] = this.pointerYHistory[i - 1];
                this.pointerXHistory[i] = this.pointerXHistory[i - 1];
            }
            // Averages over up to four samples. For example, with historyCount 3, a slot-3 Y of
            // 200 and a current Y of 140, the velocity is (200-140)/4 = 15.
            this.velocity = (this.pointerYHistory[this.historyCount] - this.pointerY) / (this.historyCount + 1);
            if (this.historyCount < 3) {
                this.historyCount++;
            }
            this.pointerYHistory[0] = this.pointerY;
            this.pointerXHistory[0] = this.pointerX;
        } else if (this.snapping) {
            // Halves the remaining distance each frame. With a font height of 16, a -288 snap
            // moves 144, 72, 36, 18, 9 and 4 pixels up, then stops because 4 <= 8.
            this.pointerY /= 2;
            this.scrollOffset += this.pointerY;
            if (Math.abs(this.pointerY) <= this.fontHeight / 2) {
                stopScrolling();
            }
        } else if (this.scrollOffset < 0) {
            // Removes half the overscroll each frame. -40 goes to -20, then -10, then -5, which is
            // within half a font height, so it is set to 0.
            this.scrollOffset -= this.scrollOffset / 2;
            if (Math.abs(this.scrollOffset) <= this.fontHeight / 2) {
                this.scrollOffset = 0;
                stopScrolling();
            }
        } else if (Math.abs(this.velocity) >= this.fontHeight / 2) {
            // Decays to 80% each frame while at least half a font height. For example, 15 goes to
            // 12, 9 and 7, moving 28 pixels, then stops because 7 < 8.
            this.velocity = (this.velocity * 80) / 100;
            this.scrollOffset += this.velocity;
        } else {
            stopScrolling();
        }
        // While the header is partly visible, the entry's pinOffset and the shared pullOffset get
        // its visible height. For example, a bold height of 16 and scrollOffset 10 give 22.
        if (this.scrollOffset < 2 * this.boldFontHeight) {
            ((HistoryEntry) this.context.getCurrentEntry()).pinOffset = (2 * this.boldFontHeight) - this.scrollOffset;
            AppContext.getInstance().pullOffset = (2 * this.boldFontHeight) - this.scrollOffset;
        } else {
            AppContext.getInstance().pullOffset = 0;
        }
        // Repaints on every frame, including the one that stops the timer.
        this.host.repaintTarget(this);
    }

    public final Displayable getDisplayable() {
        return this.host.canvas;
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final String getTag() {
        return null;
    }

    public final void setTag(String tag) {
    }

    /**
     * Forwards the request with this screen as the repaint target.
     */
    public final void repaintRegion(int x, int y, int w, int h) {
        this.host.repaintRegion(this, x, y, w, h);
    }

    public final int getContentHeight() {
        return this.host.height;
    }

    public final int getContentWidth() {
        return this.host.width;
    }

    /**
     * A release after an unmapped key press, or after a press in the menu zone, opens the menu
     * even when the page is not ready. Otherwise the key's game action or number-key mapping is
     * forwarded. forMenu is cleared in every case.
     */
    public final void onKeyReleased(int keyCode) {
        if (this.forMenu) {
            this.menu.show();
        } else if (this.ready) {
            int gameAction = this.host.canvas.getGameAction(keyCode);
            switch (gameAction) {
                case Canvas.UP:
                    this.context.keyReleased(gameAction);
                    break;
                case Canvas.LEFT:
                    this.context.keyReleased(Canvas.LEFT);
                    break;
                case Canvas.RIGHT:
                    this.context.keyReleased(Canvas.RIGHT);
                    break;
                case Canvas.DOWN:
                    this.context.keyReleased(Canvas.DOWN);
                    break;
                case Canvas.FIRE:
                    this.context.keyReleased(Canvas.FIRE);
                    break;
                default:
                    // Number keys act as a directional pad
                    switch (keyCode) {
                        case Canvas.KEY_NUM2:
                            this.context.keyReleased(Canvas.UP);
                            break;
                        case Canvas.KEY_NUM4:
                            this.context.keyReleased(Canvas.LEFT);
                            break;
                        case Canvas.KEY_NUM5:
                            this.context.keyReleased(Canvas.FIRE);
                            break;
                        case Canvas.KEY_NUM6:
                            this.context.keyReleased(Canvas.RIGHT);
                            break;
                        case Canvas.KEY_NUM8:
                            this.context.keyReleased(Canvas.DOWN);
                            break;
                    }
            }
        }
        this.forMenu = false;
    }

    /**
     * Game actions are checked before number keys. Mapped keys are dropped while the page is not
     * ready and do not set forMenu. Any other key sets forMenu, so its release opens the menu.
     */
    public final void onKeyPressed(int keyCode) {
        int gameAction = this.host.canvas.getGameAction(keyCode);
        this.forMenu = false;
        switch (gameAction) {
            case Canvas.UP:
                if (this.ready) {
                    this.context.keyPressed(gameAction);
                    return;
                }
                break;
            case Canvas.LEFT:
                if (this.ready) {
                    this.context.keyPressed(Canvas.LEFT);
                    return;
                }
                break;
            case Canvas.RIGHT:
                if (this.ready) {
                    this.context.keyPressed(Canvas.RIGHT);
                    return;
                }
                break;
            case Canvas.DOWN:
                if (this.ready) {
                    this.context.keyPressed(Canvas.DOWN);
                    return;
                }
                break;
            case Canvas.FIRE:
                if (this.ready) {
                    this.context.keyPressed(Canvas.FIRE);
                    return;
                }
                break;
            default:
                switch (keyCode) {
                    case Canvas.KEY_NUM2:
                        if (this.ready) {
                            this.context.keyPressed(Canvas.UP);
                            return;
                        }
                        break;
                    case Canvas.KEY_NUM4:
                        if (this.ready) {
                            this.context.keyPressed(Canvas.LEFT);
                            return;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                        if (this.ready) {
                            this.context.keyPressed(Canvas.FIRE);
                            return;
                        }
                        break;
                    case Canvas.KEY_NUM6:
                        if (this.ready) {
                            this.context.keyPressed(Canvas.RIGHT);
                            return;
                        }
                        break;
                    case Canvas.KEY_NUM8:
                        if (this.ready) {
                            this.context.keyPressed(Canvas.DOWN);
                            return;
                        }
                        break;
                    default:
                        // Any other key goes to the menu on release
                        this.forMenu = true;
                        break;
                }
                break;
        }
    }

    /**
     * Uses the same mapping as key presses, but only when ready. Unmapped keys are ignored and
     * never open the menu.
     */
    public final void onKeyRepeated(int keyCode) {
        if (this.ready) {
            int gameAction = this.host.canvas.getGameAction(keyCode);
            switch (gameAction) {
                case Canvas.UP:
                    this.context.keyRepeated(gameAction);
                    return;
                case Canvas.LEFT:
                    this.context.keyRepeated(Canvas.LEFT);
                    return;
                case Canvas.RIGHT:
                    this.context.keyRepeated(Canvas.RIGHT);
                    return;
                case Canvas.DOWN:
                    this.context.keyRepeated(Canvas.DOWN);
                    return;
                case Canvas.FIRE:
                    this.context.keyRepeated(Canvas.FIRE);
                    return;
                default:
                    switch (keyCode) {
                        case Canvas.KEY_NUM2:
                            this.context.keyRepeated(Canvas.UP);
                            return;
                        case Canvas.KEY_NUM4:
                            this.context.keyRepeated(Canvas.LEFT);
                            return;
                        case Canvas.KEY_NUM5:
                            this.context.keyRepeated(Canvas.FIRE);
                            return;
                        case Canvas.KEY_NUM6:
                            this.context.keyRepeated(Canvas.RIGHT);
                            return;
                        case Canvas.KEY_NUM8:
                            this.context.keyRepeated(Canvas.DOWN);
                            return;
                        default:
                            return;
                    }
            }
        }
    }
}
