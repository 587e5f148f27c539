/*
 * Draws a line of text, or a subscribe or unsubscribe caption, centered inside a given rectangle.
 * All three widths are measured once in the constructor against one static small proportional
 * font, so drawing only computes offsets.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel
{  
    private int textWidth = 0;
    private String text; //text to render
    private String unsubscribeText;
    private String subscribeText;
    
    private int unsubscribeWidth;
    private int subscribeWidth;

    private static Font font = Font.getFont(
        Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
 
    public TextLabel(String s)
    {
        this.text=s;        
        textWidth = font.stringWidth(text);
        unsubscribeText = LocaleStrings.unsubscribe;
        unsubscribeWidth = font.stringWidth(unsubscribeText);
        subscribeText = LocaleStrings.subscribe;
        subscribeWidth = font.stringWidth(subscribeText);
    }
      
    public final void drawToggle(Graphics g, int x, int y, int width, int height, boolean subscribed)
    {        
        g.setFont(font);
        int textX;
        // Vertical centering: a 20-pixel-high box with a 12-pixel font gives textY 4.
        int textY = (height-font.getHeight()) / 2;
        // A subscribed feed offers to unsubscribe, any other to subscribe.
        if (subscribed) {
            // Horizontal centering: width 100 and a 60-pixel caption give textX 20, while a
            // caption wider than the box gets a negative offset and starts left of x.
            textX = (width-unsubscribeWidth) / 2;
            g.drawString(unsubscribeText,x + textX, y + textY, 0);
        } else {
            textX = (width-subscribeWidth) / 2;
            g.drawString(subscribeText,x + textX, y + textY, 0);            
        }   
    }

    public final void drawLabel(Graphics g, int x, int y, int width, int height, boolean cursor)
    {        
        g.setFont(font);
        int textX;
        int textY = (height-font.getHeight()) / 2;
        textX = (width-textWidth) / 2;
        g.drawString(text,x + textX, y + textY, 0);            
    }
}
