/*
 * Lays out HTML lists read from an XML pull parser. A ul, ol or dl tag adds a nested component to
 * the enclosing renderer. Each child tag of such a list raises the list's shared itemNumber and
 * starts a new line. An li also places a number (under ol) or a square bullet image before its
 * content. Each placed component gets its x from the renderer's cursor plus an offset, and its
 * width from what remains of the renderer's width. measure then pushes this element's height and
 * width back into the renderer's line bottom and cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

public final class ListElement extends Renderer
{
    private int indent = 10; // list indent (in pixels)
    private int itemNumber = 0; // item number (of child if <ol>)

    private Image bulletImage = null; // image to be used as a list bullet
    private boolean filledBullet = true; // nested lists alternate filled and hollow bullets
    
    public final void parseElement(
        PageLoader loader, LayoutContext ctx, XmlPullParser parser) {
        String name = parser.getName().toLowerCase();
        this.setTagName(name);
        HtmlElement parent = loader.getCurrentElement();
        
        if(parent != null) {
            this.copyFrom(parent);
            // The enclosing element becomes the renderer when it is a Renderer; otherwise its own
            // renderer is used.
            if(parent instanceof Renderer) renderer = (Renderer) parent;
            else renderer = parent.renderer;
        }
        
        parseCommonAttributes(parser);
        
        // A list nested in another list is shifted by the indent field and takes the opposite
        // bullet style, while a top-level list gets no shift; a nested ul with cursorX 5 in a
        // 200-pixel renderer goes at x 15 with width 185.
        if("ul".equals(name) || "ol".equals(name) || "dl".equals(name)) {         
            if(renderer != null) {
                int indent = 0;
                if(renderer instanceof ListElement) {
                    indent = this.indent;
                    filledBullet = !((ListElement)renderer).filledBullet;
                }
                
                renderer.component.addChild(component);
                renderer.startLine(renderer.font.getHeight(),false);      
                component.setX(renderer.getCursorX()+indent);
                component.setY(renderer.getLineBottom() - renderer.getLineHeight());
                // width is what is left for content after the indent.
                width = renderer.getWidth() - renderer.getCursorX() - indent;
            }
            applyStyle(component);
        } else if(renderer != null && renderer instanceof ListElement) {
            ((ListElement)renderer).itemNumber++;
            // The counter lives on the enclosing list, so every child tag under it raises the
            // number, not only li.
            this.itemNumber = ((ListElement)renderer).itemNumber;
            renderer.startLine(font.getHeight(),false);
            
            if("li".equals(name)) {
                this.filledBullet = ((ListElement)renderer).filledBullet;
                int imgWidth;
                int indent = this.indent;
                if("ol".equals(renderer.getTagName())) {
                    String bullet = itemNumber + ".";
                    // The label's width comes out of the indent: a 10-pixel indent and a label
                    // measuring 8 pixels leave imgWidth 2 as the content's offset from the cursor.
                    imgWidth = indent - font.stringWidth(bullet);
                    renderer.attachChild(this,bullet);
                } else {
                    // The bullet is a square of indent minus 6 pixels per side, 4 with the default
                    // indent, either filled with textColor or outlined in it.
                    if(bulletImage == null) {
                        bulletImage = Image.createImage(this.indent-6,this.indent-6);
                        Graphics g = bulletImage.getGraphics();
                        g.setColor(this.textColor);
                        if(this.filledBullet) {
                            g.fillRect(0,0, this.indent-6,this.indent-6);
                        } else {
                            // A hollow bullet's inside is filled with backgroundColor unless that
                            // equals 0xff000000; otherwise only the outline is drawn.
                            if(this.backgroundColor != 0xff000000) {
                                g.setColor(this.backgroundColor);
                                g.fillRect(0,0, this.indent-6,this.indent-6);
                            }
                            g.drawRect(0,0, this.indent-6,this.indent-6);
                        }
                    }
                    imgWidth = indent - bulletImage.getWidth();
                    ImageElement image = new ImageElement(bulletImage,this.indent,this.indent,font,"");
                    image.setAlignFlags(33);
                    this.copyFrom(image);
                    renderer.attachChild(this,image);
                }
                
                renderer.component.addChild(component);
                component.setX(renderer.getCursorX()+imgWidth);
                component.setY(renderer.getLineBottom() - renderer.getLineHeight());   
                width = renderer.getWidth() - renderer.getCursorX() - imgWidth;
            } else if("dt".equals(name)) {
                renderer.component.addChild(component);
                component.setX(renderer.getCursorX());
                component.setY(renderer.getLineBottom() - renderer.getLineHeight());   
                width = renderer.getWidth() - renderer.getCursorX();
            } else if("dd".equals(name)) {
                renderer.startLine(renderer.font.getHeight(),false);
                renderer.component.addChild(component);
                component.setX(renderer.getCursorX()+indent);
                component.setY(renderer.getLineBottom() - renderer.getLineHeight());   
                width = renderer.getWidth() - renderer.getCursorX() - indent;
            }
            
            applyStyle(component);
        }
    }
    
    public final void attachChild(HtmlElement el, String text) {
        super.attachChild(el,text);
    }
    
    public final void measure(LayoutContext ctx) {
        int position = getLineBottom();
        
        if(renderer != null) {
            // The element's height is added to the renderer's line bottom, and its width to the
            // renderer's cursor.
            renderer.lowerLine(position-renderer.getLineHeight());
            renderer.cursorX += this.width;
        }
        
        // The element's own line bottom serves as its fixed height, paired with the width set in
        // parseElement.
        this.component.setFixedSize(this.width,position);
    }
}
