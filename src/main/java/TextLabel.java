import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel
{  
    private int textWidth = 0;
    private String text; //text to render
    private String leftText;
    private String rightText;
    
    private int leftWidth;
    private int rightWidth;

    private static Font font = Font.getFont(
        Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN,
        Font.SIZE_SMALL);
 
    /**
     * Widths are measured once here with the shared small font; later text changes are not
     * remeasured.
     */
    public TextLabel(String s)
    {
        this.text=s;        
        textWidth = font.stringWidth(text);
        leftText = LocaleStrings.unsubscribe;
        leftWidth = font.stringWidth(leftText);
        rightText = LocaleStrings.subscribe;
        rightWidth = font.stringWidth(rightText);
    }
      
    public final void drawArrow(Graphics g, int x, int y, int width, int height, boolean direction)
    {        
        g.setFont(font);
        int textX;
        // Vertically centers the text, e.g. height 30 and font height 14 give 8.
        int textY = (height-font.getHeight()) / 2;
        // true draws the unsubscribe text, false the subscribe text.
        if (direction) {
            textX = (width-leftWidth) / 2;
            g.drawString(leftText,x + textX, y + textY, 0);
        } else {
            textX = (width-rightWidth) / 2;
            g.drawString(rightText,x + textX, y + textY, 0);            
        }   
    }

    public final void drawLabel(Graphics g, int x, int y, int width, int height, boolean cursor)
    {        
        g.setFont(font);
        int textX;
        int textY = (height-font.getHeight()) / 2;
        // This goes negative when the text is wider than width.
        textX = (width-textWidth) / 2;
        g.drawString(text,x + textX, y + textY, 0);            
    }
}
