final class ScrollRepeater implements Ticker2
{
    /**
     * 0 means idle, 1 up and 2 down.
     */
    private int direction = 0;
    private RefreshTask repeatTimer = null;
    private ItemListScreen sc;
    private ScreenHost host;

    ScrollRepeater(ScreenHost parent, ItemListScreen c)
    {
        sc = c;
        host = parent;
    }

    /**
     * Moves one item per tick; at the end of the list it focuses the boundary item and stops.
     */
    public final void tick()
    {
    	if(direction == 1)
        {
            if(sc.currentIndex() > 0) {
                sc.navigateTo(sc.currentIndex()-1);
                return;
            }
            sc.focusItem(0);
        }
        else if(direction == 2)
        {
            if(sc.currentIndex() < sc.items.size()-1) {
                sc.navigateTo(sc.currentIndex()+1);
                return;
            }
            sc.focusItem(sc.items.size()-1);            
        }
        stopRepeat();
    }

    final void scrollUp()
    {
        // At or above the top it only focuses item 0 and starts no timer.
        if(sc.currentIndex() <= 0)
        {   
            sc.focusItem(0);
            stopRepeat();
            return;
        }
        startRepeat(1);
    }
         
    final void scrollDown()
    {
        if(sc.currentIndex() >= sc.items.size()-1)
        {   
            sc.focusItem(sc.items.size()-1);
            stopRepeat();
            return;
        }
        startRepeat(2);
    }
    
    final void stopRepeat()
    {
        direction = 0;
        if(repeatTimer != null) {
            host.closeSession(repeatTimer);
            repeatTimer = null;
        }
    }
    
    private void startRepeat(int dir)
    {
        direction = dir;
        // Only one timer exists; calls while it runs just change the direction.
        if(repeatTimer == null) {
            repeatTimer = host.openSession(this,0,500);
        }
    }
}
