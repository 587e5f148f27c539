/**
 * Turns a response whose content the browser cannot show into a page.
 */
public interface ContentHandler {
	public LayoutContext handleUnsupported(Response response);
}
