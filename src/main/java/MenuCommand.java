import javax.microedition.lcdui.Command;

/**
 * Except the last constructor, every constructor fixes the command type to 4 (OK) and priority 1,
 * ignoring i and i2. The priority field here is separate from the command's own priority.
 */
public final class MenuCommand extends Command {

    private String target;

    private String label = null;

    private boolean selected = false;

    private boolean visible = true;

    private int priority = 5;

    private boolean expanded = false;

    /**
     * Labelled "Menu"; str is kept as the label and the command starts expanded.
     */
    public MenuCommand(String str) {
        super("Menu", 4, 1);
        this.label = str;
        this.expanded = true;
    }

    public MenuCommand(String str, int i, int i2, String str2) {
        super(str, 4, 1);
        this.target = str2;
    }

    public MenuCommand(String str, int i, int i2, String str2, MenuListener menuListener) {
        super(str, 4, 1);
        this.target = str2;
    }

    public final String getTarget() {
        return this.target;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean z) {
        this.visible = z;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int i) {
        this.priority = i;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Only this constructor passes i through as the command type.
     */
    public MenuCommand(String str, int i, int i2) {
        super(str, i, 1);
    }
}
