/**
 * Repeats focus movement through an ItemListScreen while a scroll is held. scrollUp and scrollDown
 * set direction 1 or 2 and schedule one shared timer. Each tick moves focus one item in that
 * direction, and at the first or last item it focuses that end item and stops. stopRepeat clears
 * the direction and cancels the timer.
 */
final class ScrollRepeater implements Ticker2
{
    private int direction = 0;
    private RefreshTask repeatTimer = null;
    private ItemListScreen screen;
    private ScreenHost host;

    ScrollRepeater(ScreenHost host, ItemListScreen screen)
    {
        this.screen = screen;
        this.host = host;
    }

    public final void tick()
    {
    	if(direction == 1)
        {
            if(screen.currentIndex() > 0) {
                screen.navigateTo(screen.currentIndex()-1);
                return;
            }
            screen.focusItem(0);
        }
        else if(direction == 2)
        {
            if(screen.currentIndex() < screen.items.size()-1) {
                screen.navigateTo(screen.currentIndex()+1);
                return;
            }
            screen.focusItem(screen.items.size()-1);            
        }
        // Reaching an end and direction 0 both end the repeat.
        stopRepeat();
    }

    final void scrollUp()
    {
        if(screen.currentIndex() <= 0)
        {   
            screen.focusItem(0);
            stopRepeat();
            return;
        }
        startRepeat(1);
    }
         
    final void scrollDown()
    {
        if(screen.currentIndex() >= screen.items.size()-1)
        {   
            screen.focusItem(screen.items.size()-1);
            stopRepeat();
            return;
        }
        startRepeat(2);
    }
    
    final void stopRepeat()
    {
        direction = 0;
        if(repeatTimer != null) {
            host.cancelTask(repeatTimer);
            repeatTimer = null;
        }
    }
    
    private void startRepeat(int dir)
    {
        direction = dir;
        // A timer that is already running is kept, so switching direction only changes what the
        // next tick does.
        if(repeatTimer == null) {
            repeatTimer = host.scheduleTask(this,0,500);
        }
    }
}
