public interface Ticker2
{
    /**
     * ScrollRepeater and MenuScreen pass themselves to openSession to get repeated calls here.
     */
    void tick();
}
