import java.io.IOException;

/**
 * Generator of results for handling unsupported MIME-types.
 */
public final class UnsupportedContentHandler
        implements ContentHandler {

    /**
     * Creates a layout context with an error message
     * for handling unsupported MIME-types.
     *
     * @param  response  content to handle
     * @return  context with an error message
     */
    public final LayoutContext handleUnsupported(Response response) {
        // The context keeps the URL so the error page is tied to the location requested.
        LayoutContext context = new LayoutContext(response.getUrl());

        // The log message is plain English; the message shown to the user is localized separately.
        String logMessage = "Unsupported content-type: " + response.getContentType()
                + ". Requested URL: " + response.getUrl();
        Log.logWarning(logMessage);

        StringBuffer msg = new StringBuffer(Strings.translate("Usupported content type"));
        msg.append(" ");
        msg.append(response.getContentType());
        msg.append(". ");
        msg.append(Strings.translate("Cannot open file on location"));
        msg.append(": ");
        msg.append(response.getUrl());
        
        context.setErrorMessage(msg.toString());

        context.setStatus((byte) 2);

        // A failed close is only logged; the error context is still returned.
        try {
            response.close();
        } catch(IOException e) {
            Log.logWarning("Failed to close response.", e);
        }

        return context;
    }
}
