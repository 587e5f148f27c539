/*
 * Declares the services a screen can ask of its host: lifecycle state, screen stack changes,
 * repaints, input forwarding, network requests, timers, persistence, notices and menus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public interface ScreenHost {

    int getState();

    void showAlert(String msg);

    boolean openUrl(String url);

    /**
     * AppController maps the type to counters and always returns true.
     */
    boolean recordEvent(int type);

    boolean updateTimers();

    void popScreen(ScreenHost2 screen);

    void beginBusy();

    void endBusy();

    void handleCommand(Command command, Displayable displayable);

    int getWidth();

    int getHeight();

    void repaintTarget(ScreenHost2 screen);

    /**
     * A repaint request for a rectangle; AppController drops it while closing.
     */
    void repaintRegion(ScreenHost2 screen, int x, int y, int width, int height);

    Displayable getDisplayable();

    void paintScreen(Graphics graphics);

    void keyPressed(int keyCode);

    void keyRepeated(int keyCode);

    void keyReleased(int keyCode);

    void pointerPressed(int posx, int posy);

    void pointerDragged(int posx, int posy);

    void pointerReleased(int posx, int posy);

    Canvas getCanvas();

    void setClientInfo(String deviceId, String appVersion);

    void showScreen(ScreenHost2 screen);

    void exit();

    void sendRequest(Request r, Callback callback);

    /**
     * With clear true, the stored data is dropped before the settings are written again.
     */
    boolean saveState(boolean clear);

    void saveLogo(int code, byte[] data);

    void fetchItem(String id, int flags, Callback callback);

    /**
     * The returned task is the handle that cancelTask takes.
     */
    RefreshTask scheduleTask(Ticker2 ticker, int delay, int period);

    void cancelTask(RefreshTask task);

    String getBaseUrl();

    Display getDisplay();

    void navigate(String url);

    void showMenu();

    void hideMenu();

    void showNotice(String text);

    void updateNotice(String text);

    void sendQuery(String url, Callback callback, int code);
}
