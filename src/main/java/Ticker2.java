public interface Ticker2
{
    /**
     * ScrollRepeater and MenuScreen pass themselves to scheduleTask to get repeated calls here.
     */
    void tick();
}
