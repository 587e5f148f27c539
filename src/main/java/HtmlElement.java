/*
 * Base for parsed HTML elements: it holds the style an element hands to its widget, plus a
 * line-layout cursor of its own. Subclasses parse their tag in parseElement, where the protected
 * helpers read id, inline style, lang, alignment and named colors from the pull parser; measure
 * and attachChild then build the layout. startLine and lowerLine move the cursor down, and
 * applyStyle copies font, colors, alignment flags, the dirty mark and the click handler onto a
 * UiComponent. copyFrom lets an element take over another's text style.
 */
import javax.microedition.lcdui.Font;

import org.xmlpull.v1.XmlPullParser;

public abstract class HtmlElement {

    protected int textColor = 0;
    protected int backgroundColor = -16777216;
    protected int alignFlags;
    /**
     * handler and border go together: applyStyle installs handler as the primary command and
     * border as the item listener.
     */
    protected MenuCommand handler;
    protected Border border;
    protected String elementId;
    private String language;
    /**
     * Horizontal position within the current line. 0 means the line is empty, which startLine uses
     * to skip an unforced break.
     */
    protected int cursorX;
    private int lineBottom;
    private int lineHeight = 0;
    protected Renderer renderer;
    private String tagName = "";
    /**
     * Any positive value makes applyStyle mark the component dirty.
     */
    private int flagged = 0;
    protected Font font;

    public String getTagName() {
        return this.tagName;
    }

    public final void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Only id, style and lang take effect. A non-empty style is applied at once through
     * StyleUtils.applyInline.
     */
    protected final void parseCommonAttributes(XmlPullParser attrReader) {
        String attr;
        if ((attr = attrReader.getAttributeValue(null, "id")) != null) {
            this.elementId = attr;
        }
        attr = attrReader.getAttributeValue(null, "class");
        attr = attrReader.getAttributeValue(null, "title");
        attr = attrReader.getAttributeValue(null, "style");
        if (attr != null && attr.length() > 0) {
            StyleUtils.applyInline(this, attr);
        }
        attr = attrReader.getAttributeValue(null, "lang");
        if (attr != null) {
            this.language = attr;
        }
    }

    /**
     * With force false, nothing happens while cursorX is 0. Otherwise cursorX resets to 0, height
     * is added to lineBottom and kept as lineHeight.
     */
    public final void startLine(int height, boolean force) {
        // For example, with cursorX 30 and lineBottom 40, startLine(12, false) gives cursorX 0,
        // lineBottom 52 and lineHeight 12. Repeating the call changes nothing, because cursorX is
        // now 0.
        if (!force && this.cursorX == 0) {
            return;
        }
        this.cursorX = 0;
        this.lineBottom += height;
        this.lineHeight = height;
    }

    /**
     * Adds vertical space without touching cursorX or lineHeight.
     */
    public final void lowerLine(int dy) {
        this.lineBottom += dy;
    }

    /**
     * Flags are ORed in, so alignment accumulates across calls and is never cleared here.
     */
    protected final void parseAlignment(XmlPullParser reader) {
        String a = reader.getAttributeValue(null, "align");
        if (a != null) {
            alignFlags |= StyleUtils.parseAlign(a);
        }
        a = reader.getAttributeValue(null, "valign");
        if (a != null) {
            alignFlags |= StyleUtils.parseVAlign(a);
        }
    }

    /**
     * Only names found in StyleUtils.colors, looked up in lower case, are recognised; any other
     * value leaves the current color unchanged.
     */
    protected final void parseColors(XmlPullParser reader) {
        String a = reader.getAttributeValue(null, "bgcolor");
        Integer c;
        if (a != null && (c = (Integer) StyleUtils.colors.get(a.toLowerCase())) != null) {
            backgroundColor = c;
        }
        a = reader.getAttributeValue(null, "text");
        if (a != null && (c = (Integer) StyleUtils.colors.get(a.toLowerCase())) != null) {
            textColor = c;
        }
    }

    /**
     * Alignment is added to the component's existing style bits rather than replacing them. The
     * handler and border are installed only when a handler is present.
     */
    public final void applyStyle(UiComponent comp) {
        comp.setFont(font);
        comp.setFgColor(textColor);
        comp.setBgColor(backgroundColor);
        comp.setStyle(comp.getStyle() | alignFlags);
        if (flagged > 0) {
            comp.markDirty(true);
        }
        if (handler != null) {
            comp.setPrimaryCommand(handler);
            comp.setItemListener(border);
        }
    }

    /**
     * backgroundColor, elementId, tagName, lineBottom and lineHeight are not copied.
     */
    public final void copyFrom(HtmlElement src) {
        this.font = src.font;
        this.textColor = src.textColor;
        this.alignFlags = src.alignFlags;
        this.language = src.language;
        this.handler = src.handler;
        this.border = src.border;
    }

    public abstract void parseElement(PageLoader loader, LayoutContext ctx, XmlPullParser attrReader);

    public abstract void measure(LayoutContext ctx);

    public abstract void attachChild(HtmlElement el, String text);

    public final int getCursorX() {
        return cursorX;
    }

    public final int getLineBottom() {
        return this.lineBottom;
    }

    public final void setLineBottom(int bottom) {
        this.lineBottom = bottom;
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final void setLineHeight(int height) {
        this.lineHeight = height;
    }

    public final void setTextColor(int c) {
        this.textColor = c;
    }

    public final void setBackgroundColor(int c) {
        this.backgroundColor = c;
    }

    public final void markFlagged(int value) {
        this.flagged = value;
    }

    public final Font getFont() {
        return this.font;
    }

    public final void setFont(Font f) {
        this.font = f;
    }
}
