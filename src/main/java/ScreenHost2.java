/*
 * Declares what a hosted screen offers: its Displayable, painting, command handling, key and
 * pointer events, resume and pause hooks, and a settable string tag. InviteForm implements it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public interface ScreenHost2
{
    public Displayable getDisplayable();
    public void paint(Graphics g);
    public void commandAction(Command cmd,
                              Displayable displayable);

    public void onKeyPressed(int code);
    public void onKeyReleased(int code);
    public void onKeyRepeated(int code);
    public void onPointerPressed(int x,
                                 int y);

    public void onPointerDragged(int x,
                                 int y);

    public void onPointerReleased(int x,
                                  int y);

    public void onResume();
    public void onPause();
    public String getTag();
    public void setTag(String tag);
}
