/**
 * Lays out the children of a LayoutContainer.
 */
public interface ReplyListener
{
    public void doLayout(LayoutContainer container);
}
