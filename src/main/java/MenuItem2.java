import java.util.Vector;

public final class MenuItem2 
{
    String key;
    
    int x;//abscissa
    int expandedHeight;
    int order;
    
    ScreenHost2 content; // screen opened when the item is selected

    String text;
    
    String[] lines;
    Vector descriptionLines;
    int spacing;
    
    EntryListener parent;

    private boolean visible = true;
    private boolean selected = false;

    int height = 0; // height of the item
    int width = 0; // width of the item

    private Vector subItems = new Vector();
    String link;

    private String url;    

    int y;//ordinate of the item

    int scrollPosition = 0;

    TextLabel[] tokens;
    
    int pageLines = 0;
    
    MenuItem2(){
        
    }

    /**
     * Shallow copy: lines, descriptionLines, subItems, tokens, parent and content are shared with
     * other, so changing one copy's vectors or arrays changes the other.
     */
    MenuItem2(MenuItem2 other)
    {
        order = other.order;
        x = other.x;
        y = other.y;
        expandedHeight = other.expandedHeight;
        lines = other.lines;
        
        descriptionLines = other.descriptionLines;
        text = other.text;
        spacing = other.spacing;
        parent = other.parent;

        visible = other.visible;
        selected = other.selected;

        width = other.width;
        height = other.height;

        subItems = other.subItems;
        link = other.link;
        url = other.url;
        key = other.key;
        content = other.content;

        scrollPosition = other.scrollPosition;

        tokens = other.tokens;
        
        pageLines = other.pageLines;
    }
    
}
