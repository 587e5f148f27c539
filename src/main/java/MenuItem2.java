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
     * Shallow copy: lines, items, subItems, tokens, parent and content are shared with obj, so
     * changing one copy's vectors or arrays changes the other.
     */
    MenuItem2(MenuItem2 obj)
    {
        order = obj.order;
        x = obj.x;
        y = obj.y;
        expandedHeight = obj.expandedHeight;
        lines = obj.lines;
        
        descriptionLines = obj.descriptionLines;
        text = obj.text;
        spacing = obj.spacing;
        parent = obj.parent;

        visible = obj.visible;
        selected = obj.selected;

        width = obj.width;
        height = obj.height;

        subItems = obj.subItems;
        link = obj.link;
        url = obj.url;
        key = obj.key;
        content = obj.content;

        scrollPosition = obj.scrollPosition;

        tokens = obj.tokens;
        
        pageLines = obj.pageLines;
    }
    
}
