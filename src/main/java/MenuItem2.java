import java.util.Vector;

public final class MenuItem2 
{
    String iconName;
    
    int x;//abscissa
    int width;
    int height;
    
    ScreenHost2 content; // screen opened when the item is selected

    String text;
    
    String[] lines;
    Vector items;
    int spacing;
    
    EntryListener parent;

    private boolean visible = true;
    private boolean selected = false;

    int contentHeight = 0; // height of the item
    int contentOffset = 0; // width of the item

    private Vector subItems = new Vector();
    String title;

    private String url;    

    int y;//ordinate of the item

    int scrollPosition = 0;

    TextLabel[] tokens;
    
    int index = 0;
    
    MenuItem2(){
        
    }

    /**
     * Shallow copy: lines, items, subItems, tokens, parent and content are shared with obj, so
     * changing one copy's vectors or arrays changes the other.
     */
    MenuItem2(MenuItem2 obj)
    {
        height = obj.height;
        x = obj.x;
        y = obj.y;
        width = obj.width;
        lines = obj.lines;
        
        items = obj.items;
        text = obj.text;
        spacing = obj.spacing;
        parent = obj.parent;

        visible = obj.visible;
        selected = obj.selected;

        contentOffset = obj.contentOffset;
        contentHeight = obj.contentHeight;

        subItems = obj.subItems;
        title = obj.title;
        url = obj.url;
        iconName = obj.iconName;
        content = obj.content;

        scrollPosition = obj.scrollPosition;

        tokens = obj.tokens;
        
        index = obj.index;
    }
    
}
