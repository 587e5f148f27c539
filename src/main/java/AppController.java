/*
 * Runs the application's lifecycle and sends all screen traffic through one canvas. advance, pause
 * and stateControlDestroy form a state machine over state: the first advance loads settings from
 * the record store and then builds the scheduler, canvas, login screen and downloader; each
 * advance that reaches the shared tail ends in state 2. pause moves 2 to 3, and destroy moves 1, 2
 * or 3 to 4. Screens call back through the ScreenHost methods for repaints, navigation, network
 * requests and timing, while key, pointer and paint events from the canvas go to the top view of
 * the ViewManager stack. exit sets closing, which blocks input and repaints, and schedules tick,
 * which hands destruction to the parent StateControl.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppController implements ScreenHost, Ticker2, StateControl {

    /**
     * Lifecycle state: 0 before the first advance, 2 running, 3 paused, 4 destroyed. pause and
     * stateControlDestroy also accept 1.
     */
    private int state = 0;
    private boolean that = false;
    /**
     * Startup error strings that advance collects while loading the settings.
     */
    private Vector messages = new Vector();
    /**
     * Vertices of the corner marker triangle that paintScreen draws, computed once in advance from
     * the medium bold font height.
     */
    private int[] xs;
    private int[] ys;
    /**
     * Set only by exit. Once true, input, commands and repaint requests are ignored, and
     * paintScreen draws only the login view.
     */
    private boolean closing;
    /**
     * showMenu compares this with the top view to decide whether the Reader view's menu is shown.
     */
    ScreenHost2 browser;
    /**
     * Overlay popup. It is created on the first showNotice, painted over the top view, and never
     * pushed onto the screen stack.
     */
    private MessagePopup notice;
    GameCanvas canvas;

    private StateControl parent;
    LoginScreen view;
    private ViewManager screenStack;
    /**
     * scheduler, loader and canvas stay null until advance builds them, so the methods that use
     * them need a first advance that got past the settings load.
     */
    private TaskScheduler scheduler;
    private Downloader loader;
    private AppConfig config;
    /**
     * Serialized as record 1 of the store. settings.store carries the email, password and session
     * id.
     */
    private RecordSerializer settings;
    private Counters stats;
    private MIDlet midlet;

    int width, height;

    /**
     * Result of the settings load in advance. When it is false, advance returns before any screen
     * is built.
     */
    private boolean ok;
    private boolean busy;
    private boolean waiting;
    /**
     * Set by the first type-2 event and cleared by a type -1 event.
     */
    private boolean errorShown;
    /**
     * Task created by exit that calls tick. It is kept so that repeated exit calls do not schedule
     * a second one.
     */
    private RefreshTask pendingTask;
    private ScreenHost2 lastRepainted;

    /**
     * Anchor data counts as present only when email and password are both non-null and
     * non-empty, and email is not "0".
     */
    private boolean haveValidAnchorData() {
        return (settings.store.email != null) && (settings.store.password != null) && (!settings.store.email.equals("")) && (!settings.store.password.equals("")) && (!settings.store.email.equals("0"));
    }

    /**
     * Only settings, stats and the screen stack are built here; everything tied to the display or
     * the network waits for advance.
     */
    public AppController(final MIDlet midlet, final StateControl parent, final AppConfig config) {
        settings = new RecordSerializer(this);
        busy = false;
        waiting = false;
        errorShown = false;
        stats = new Counters(this);
        pendingTask = null;
        browser = null;
        lastRepainted = null;
        xs = new int[3];
        ys = new int[3];
        closing = false;
        this.midlet = midlet;
        this.parent = parent;
        this.config = config;
        screenStack = new ViewManager(midlet, this);
    }

    /**
     * Cases 0, 1 and 4 have no break, so a first call runs the settings load, the credential check
     * and the UI construction in one pass. State 4 re-enters only at the UI construction, reusing
     * the loaded settings and the existing scheduler. State 3 only restarts the scheduler. Every
     * path that breaks out of the switch counts the advance, wakes the downloader, starts the
     * screen stack and sets state 2.
     */
    public final void advance() {
        switch (state) {
            case 0:
                // Record 1 holds the serialized settings. A missing store is first created empty,
                // so the open(false) below can succeed.
                RecordStorage store = new RecordStorage(Config.storeName);
                if (!store.exists()) {
                    store.open(true);
                    store.close();
                }
                ok = store.open(false);
                if (!ok) {
                    messages.addElement(LocaleStrings.userDataError);
                    ok = false;
                } else {
                    byte[] record = store.readRecord(1);
                    // An empty store gets the current settings written, and the record is read
                    // back to confirm the write.
                    if (record == null) {
                        store.writeRecord(1, settings.serialize());
                        record = store.readRecord(1);
                    }
                    if (record == null) {
                        store.close();
                        messages.addElement(LocaleStrings.userDataError);
                        ok = false;
                    } else if (!settings.deserialize(record)) {
                        // stored settings are unreadable: recreate the store with defaults
                        store.close();
                        RecordStorage.deleteStore(Config.storeName);
                        boolean reopened = store.open(true);
                        System.out.println("" + store.exists() + " " + reopened);
                        store.writeRecord(1, settings.serialize());
                        store.close();
                        messages.addElement(LocaleStrings.userDataError);
                        ok = false;
                    } else {
                        store.close();
                        ok = true;
                    }
                }
                // The scheduler is built only on success. On failure case 1 returns and state
                // stays 0, so a later advance retries the whole load.
                if (ok) {
                    scheduler = new TaskScheduler(this);
                    ok = true;
                } else {
                    ok = false;
                }
            case 1:
                drainMessages();
                if (!ok) {
                    System.err.println("Exit");
                    return;
                }
                // Missing or incomplete credentials construct an alert screen with the outOfMemory
                // text; startup continues into the UI construction either way.
                if (!haveValidAnchorData()) {
                    new AlertScreen2(this, LocaleStrings.outOfMemory);
                }
            case 4:
                // width has to be set before loadLogo, which picks the bundled logo by width.
                canvas = new GameCanvas(this);
                width = canvas.getWidth();
                height = canvas.getHeight();
                Image im = loadLogo();
                // The bold medium font's height sizes the corner marker.
                final Font ft = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                int h = ft.getHeight();
                // With h = 16 and width = 240: i = 240 - 24 = 216, so the vertices are (216,8),
                // (232,8) and (232,24). That gives a right triangle h wide and h tall whose right
                // edge sits h/2 from the screen edge.
                final int i = width - 3 * h / 2;
                xs[0] = i;
                ys[0] = ft.getHeight() / 2;
                xs[1] = xs[0] + h;
                ys[1] = ys[0];
                xs[2] = xs[0] + h;
                ys[2] = ys[0] + h;
                view = new LoginScreen(this, im);
                showScreen(view);
                scheduler.start();
                // Created after the settings are loaded because it takes the stored session id.
                loader = new Downloader(this, config, settings.store.sessionId);
                view.begin(settings.store);
                break;
            case 2:
                return;
            case 3:
                // Resuming from a pause: only the scheduler was stopped, so nothing is rebuilt.
                scheduler.start();
                break;
            default:
                ++stats.invalidCount;
                return;
        }
        ++stats.advanceCount;
        loader.wakeWorker();
        screenStack.start();
        state = 2;
    }

    /**
     * Only a running controller pauses: it stops the scheduler and the screen stack, moves to
     * state 3 and requests garbage collection. Calls in states 1 or 3 are ignored; any other state
     * counts as invalid.
     */
    public final void pause() {
        switch (state) {
            case 1:
                return;
            case 2:
                ++stats.pauseCount;
                scheduler.stop();
                screenStack.pause();
                state = 3;
                System.gc();
                return;
            case 3:
                return;
            default:
                ++stats.invalidCount;
                return;
        }
    }

    /**
     * From states 1 to 3, the downloader, scheduler and screen stack are shut down in that order
     * and state becomes 4. From state 0, where loader and scheduler do not exist yet, the call
     * only counts as invalid.
     */
    public final void stateControlDestroy() {
        switch (state) {
            case 1:
            case 2:
            case 3:
                loader.stateControlDestroy();
                scheduler.stateControlDestroy();
                screenStack.stateControlDestroy();
                state = 4;
                return;
            default:
                ++stats.invalidCount;
                return;
        }
    }

    /**
     * Writes the current settings as record 1. With clear true the whole store is deleted first,
     * so the logo in record 2 goes too, and open(true) recreates the store. Returns false only
     * when the store cannot be opened.
     */
    public final boolean saveState(final boolean clear) {
        RecordStorage store = new RecordStorage(Config.storeName);
        store.close();
        if (clear) {
            RecordStorage.deleteStore(Config.storeName);
        }
        if (!store.open(true)) {
            return false;
        }
        store.writeRecord(1, settings.serialize());
        store.close();
        return true;
    }

    /**
     * Record 2 is written only after record 1 has been rewritten with the current settings, so a
     * logo is stored only in a store that opened and accepted the settings.
     */
    public final void saveLogo(final int code, final byte[] data) {
        final RecordStorage store = new RecordStorage(Config.storeName);
        if (store.open(false) && store.writeRecord(1, settings.serialize())) {
            store.writeRecord(2, data);
        }
        store.close();
    }

    /**
     * Uses the logo bytes cached in record 2 first. If they are absent or cannot be decoded, it
     * falls back to a bundled resource chosen by width: 196 and up gives logo_196.png, 128 to 195
     * (for example 176) gives logo_129.png, and narrower screens get null.
     */
    private Image loadLogo() {
        Image image = null;
        RecordStorage store = new RecordStorage(Config.storeName);
        boolean ok = store.open(false);
        if (ok) {
            byte[] data = store.readRecord(2);
            if (data != null) {
                try {
                    image = Image.createImage(data, 0, data.length);
                } catch (Exception ignored) {
                }
            }
            store.close();

        }
        if (image == null) {
            try {
                String filename = null;
                if (width >= 196) {
                    filename = "logo_196.png";
                } else if (width >= 128) {
                    filename = "logo_129.png";
                }
                if (filename != null) {
                    image = Image.createImage("/" + filename);
                }
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
        return image;
    }

    public final void fetchItem(final String id, final int flags, final Callback callback) {
        // The query carries the item id and the canvas size. For example, id 42 on a 240x320
        // canvas gives ?i=42&w=240&h=320, queued against Config.serverUrl with code 1.
        this.loader.queueBytesWithQuery(Config.serverUrl, "?i=" + id + "&" + "w" + "=" + this.canvas.getWidth() + "&" + "h" + "=" + this.canvas.getHeight(), 1, callback);
    }

    public final void sendRequest(final Request r, final Callback callback) {
        // Posted requests are always marked non-cacheable before they are queued.
        r.cacheable = false;
        this.loader.queuePost(r, callback);
    }

    public final void sendQuery(final String url, final Callback callback, final int code) {
        this.loader.queueBytes(url, callback, code);
    }

    /**
     * stats.busyCount counts begin calls. The busy flag makes updateTimers charge busyTime.
     */
    public final void beginBusy() {
        ++stats.busyCount;
        if (stats.busyCount > 0) {
            busy = true;
        }
    }

    /**
     * Clears busy at once, decrements the count and asks the stack to refresh its top view.
     */
    public final void endBusy() {
        --stats.busyCount;
        busy = false;
        screenStack.refreshTop();
    }

    public final int getState() {
        return this.state;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void repaintTarget(final ScreenHost2 screen) {
        this.repaintRegion(screen, 0, 0, this.width, this.height);
    }

    /**
     * Repaints are dropped while closing. The last requester other than the notice is remembered
     * in lastRepainted.
     */
    public final void repaintRegion(final ScreenHost2 screen, final int x, final int y, final int w, final int h) {
        if (closing) {
            return;
        }
        if (screen != notice) {
            lastRepainted = screen;
        }
        canvas.repaint(x, y, w, h);
    }

    public final Displayable getDisplayable() {
        return this.canvas;
    }

    /**
     * Layer order matters: the top view is painted first, then the notice overlay, then the corner
     * marker, so each later layer covers the earlier ones. While closing only the login view is
     * drawn, and nothing is drawn when the stack is empty.
     */
    public final void paintScreen(final Graphics g) {
        if (closing) {
            this.view.paint(g);
            return;
        }
        if (lastRepainted != null) {
            lastRepainted = null;
        }
        ScreenHost2 v = this.screenStack.topView();
        if (v == null) {
            return;
        }
        v.paint(g);
        if (notice != null) {
            notice.paint(g);
        }
        // Menu screens are drawn without the marker.
        if (!(this.screenStack.topView() instanceof MenuScreen)) {
            // small marker triangle in the top right corner
            g.setClip(xs[0], ys[0], xs[1], ys[2]);
            g.setColor(2263842);
            g.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
        }
    }

    public final void showAlert(final String message) {
        AlertScreen2 ag = new AlertScreen2(this, message);
        showScreen(ag);
    }

    /**
     * Shutdown sequence: the settings are saved, a task that calls tick is scheduled with delay
     * 100 and period 1000 unless one already exists, closing blocks further input, and the loader
     * is told to stop. Because closing is now set, the full repaint draws the login view.
     */
    public final void exit() {
        saveState(false);
        if (pendingTask == null) {
            pendingTask = scheduleTask(this, 100, 1000);
        }
        closing = true;
        loader.stopped = true;
        canvas.repaint(0, 0, width, height);
    }

    /**
     * Runs from the exit task. It cancels that task so it fires once, then lets the parent destroy
     * this controller.
     */
    public final void tick() {
        if (pendingTask != null) {
            cancelTask(pendingTask);
            pendingTask = null;
        }
        this.parent.stateControlDestroy();
    }

    /**
     * The notice is never pushed, because paintScreen overlays it. A view already on top is not
     * pushed again, but the canvas is repainted either way.
     */
    public final void showScreen(final ScreenHost2 v) {
        if (v == notice) {
            return;
        }
        if (this.screenStack.topView() != v) {
            screenStack.showView(v);
        }
        canvas.repaint();
    }

    public final void popScreen(final ScreenHost2 v) {
        screenStack.removeView(v);
        canvas.repaint();
    }

    public final void handleCommand(final Command cmd, final Displayable d) {
        if (closing) {
            return;
        }
        try {
            // Any exit command also starts the shutdown path.
            if (cmd == GameCanvas.exitCommand || cmd.getCommandType() == Command.EXIT) {
                this.exit();
                return;
            }
            // Back pops the top screen and does not return, so the command is also delivered below
            // to whatever screen is then on top.
            if (cmd == GameCanvas.backCommand) {
                this.popScreen(this.screenStack.topView());
            }
            if (cmd == GameCanvas.feedbackCommand) {
                this.showScreen(this.view.feedbackForm);
                return;
            }
            if (cmd == GameCanvas.recommendCommand) {
                this.showScreen(this.view.mainMenu.inviteForm);
                return;
            }
            // The top screen still sees every other command (not the form just opened, which
            // would close itself). After a clear, that is the screen now on top.
            this.screenStack.topView().commandAction(cmd, d);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from any handler is printed and recorded as event 3, which
            // raises errorCount.
            e.printStackTrace();
            this.recordEvent(3);
        }
    }

    /**
     * Returns true only when platformRequest returned without throwing; any exception gives false.
     */
    public final boolean openUrl(final String addr) {
        boolean ok = false;
        try {
            System.out.println(addr);
            this.midlet.platformRequest(addr);
            ok = true;
        } catch (Exception ignored) {
            new StringBuffer().append(LocaleStrings.openBrowserAddress).append(addr).toString();
        }
        return ok;
    }

    /**
     * Types 2 and 3 both raise errorCount, 1 raises retryCount, 2 sets errorShown and -1 clears
     * it. Other types change nothing, and the result is always true.
     */
    public final boolean recordEvent(final int type) {
        switch (type) {
            case -1:
                errorShown = false;
                break;
            case 1:
                ++stats.retryCount;
                break;
            case 3:
                ++stats.errorCount;
                break;
            case 2:
                ++stats.errorCount;
                if (!this.errorShown) {
                    this.errorShown = true;
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Charges the time since stats.lastUpdate to buckets. For example, with lastUpdate 1000 and
     * now 1500, a scheduler in state 2 and busy set: busyTime grows by 500 and true is returned.
     * With the scheduler in any other state, idleTime grows by 500 instead and false is returned.
     * hiddenTime also grows while running if the top view's displayable is not shown.
     */
    public final boolean updateTimers() {
        boolean connected = true;
        final long now = System.currentTimeMillis();
        stats.elapsed = now - this.stats.startTime;
        if (scheduler.getState() != 2) {
            stats.idleTime += now - this.stats.lastUpdate;
            connected = false;
        }
        if (connected && this.busy) {
            stats.busyTime += now - this.stats.lastUpdate;
        }
        if (connected) {
            ScreenHost2 v = screenStack.topView();
            if (v != null && v.getDisplayable() != null && !v.getDisplayable().isShown()) {
                stats.hiddenTime += now - this.stats.lastUpdate;
            }
        }
        stats.lastUpdate = System.currentTimeMillis();
        return connected;
    }

    private void drainMessages() {
        for (int i = 0; i < messages.size(); ++i) {
            Object warning = messages.elementAt(i);

        }
    }

    /**
     * Key and pointer events all go to the top of the screen stack and are dropped once closing is
     * set.
     */
    public final void keyPressed(final int code) {
        if (closing) {
            return;
        }
        ScreenHost2 view = this.screenStack.topView();
        view.onKeyPressed(code);
    }

    public final void keyRepeated(final int code) {
        if (closing) {
            return;
        }
        ScreenHost2 view = this.screenStack.topView();
        view.onKeyRepeated(code);
    }

    public final void keyReleased(final int code) {
        if (closing) {
            return;
        }
        ScreenHost2 view = this.screenStack.topView();
        view.onKeyReleased(code);
    }

    public final void pointerPressed(final int x, final int y) {
        if (closing) {
            return;
        }
        ScreenHost2 view = this.screenStack.topView();
        view.onPointerPressed(x, y);
    }

    public final void pointerDragged(final int x, final int y) {
        if (closing) {
            return;
        }
        ScreenHost2 view = this.screenStack.topView();
        view.onPointerDragged(x, y);
    }

    public final void pointerReleased(final int x, final int y) {
        if (closing) {
            return;
        }
        ScreenHost2 view = this.screenStack.topView();
        view.onPointerReleased(x, y);
    }

    public final void setClientInfo(final String deviceId, final String appVersion) {
        this.loader.setClientInfo(deviceId, appVersion);
    }


    public final Canvas getCanvas() {
        return this.canvas;
    }

    /**
     * scheduleTask and cancelTask go straight to the scheduler, which exists only after a first
     * advance has loaded the settings.
     */
    public final RefreshTask scheduleTask(final Ticker2 ticker, final int delay, final int period) {
        return this.scheduler.createTask(ticker, delay, period);
    }

    public final void cancelTask(final RefreshTask task) {
        this.scheduler.cancelTask(task);
    }

    public final String getBaseUrl() {
        return this.config.baseUrl;
    }

    public final Display getDisplay() {
        return Display.getDisplay(this.midlet);
    }

    public final void navigate(final String url) {
        if (url.length() <= 0) {
            return;
        }
        String url2 = url;
        // an address without a scheme gets http:// put in front
        if (url.indexOf("://") < 0) {
            url2 = "http://" + url;
        }
        // The MIDlet must be a Reader; its view loads the address.
        final Reader reader = (Reader) this.midlet;
        System.out.println(url2);
        reader.view.load(url2);
    }

    /**
     * Shows the menu of the top screen. The first match wins: LocalFolder, then Feed, then the
     * browser, then the login view's main menu unless that menu is already on top.
     */
    public final void showMenu() {
        ScreenHost2 v = this.screenStack.topView();
        if (v instanceof LocalFolder) {
            ((LocalFolder) v).menu.show();
        } else if (v instanceof Feed) {
            ((Feed) v).menu.show();
        } else if (browser != null && browser == v) {
            final Reader reader = (Reader) this.midlet;
            if (reader.view.menu != null) {
                reader.view.menu.show();
            }
        } else if (this.view.mainMenu != null && this.screenStack.topView() != this.view.mainMenu) {
            this.view.mainMenu.show();
        }
    }

    public final void hideMenu() {
        this.view.mainMenu.hide();
    }

    /**
     * The first call builds the popup with the message; later calls reuse it through show.
     */
    public final void showNotice(final String message) {
        if (notice == null) {
            notice = new MessagePopup(this, message);
            return;
        }
        notice.show(message);
    }

    /**
     * Does nothing until showNotice has created the popup.
     */
    public final void updateNotice(final String message) {
        if (notice != null) {
            notice.refresh(message);
        }
    }
}
