import javax.microedition.lcdui.Font;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base for parsed elements. It holds the shared style (font, colours, alignment, handler) that
 * applyStyle pushes onto a UiComponent.
 */
public abstract class HtmlElement {

    protected int textColor = 0;
    protected int backgroundColor = -16777216;
    protected int alignFlags;
    protected MenuCommand handler;
    protected Border border;
    protected String elementId;
    private String language;
    protected int revision;
    private int offset;
    private int scrollY = 0;
    protected Renderer renderer;
    private String caption = "";
    private int flagged = 0;
    protected Font font;

    public String getCaption() {
        return this.caption;
    }

    public final void setCaption(String s) {
        this.caption = s;
    }

    /**
     * Only id, style and lang change state. The inline style is applied only when it is non-empty.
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
     * With it false, nothing happens while revision is 0. Otherwise revision resets to 0, y is
     * added to offset and kept as scrollY.
     */
    public final void applyScroll(int y, boolean it) {
        if (!it && this.revision == 0) {
            return;
        }
        this.revision = 0;
        this.offset += y;
        this.scrollY = y;
    }

    public final void addOffset(int y) {
        this.offset += y;
    }

    /**
     * Flags are ORed in, so repeated calls accumulate and are never cleared here.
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
     * Only names found in StyleUtils.colors, looked up in lower case, take effect. Anything else
     * leaves the colour unchanged.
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

    public final void applyStyle(UiComponent comp) {
        comp.setFont(font);
        comp.setFgColor(textColor);
        comp.setBgColor(backgroundColor);
        // Alignment adds to the component's existing style bits.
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
     * backgroundColor, elementId, caption, offset and scrollY are not copied.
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

    public abstract void attachChild(HtmlElement child, String slot);

    public final int getRevision() {
        return revision;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final void setOffset(int a) {
        this.offset = a;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    public final void setScrollY(int v) {
        this.scrollY = v;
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
