/**
 * Called with a LayoutContainer when a reply is ready.
 */
public interface ReplyListener
{
    public void onReply(LayoutContainer ctr);
}
