import javax.microedition.lcdui.Command;

/**
 * Except the last constructor, every constructor fixes the command type to OK and priority 1,
 * ignoring commandType and priority. The priority field here is separate from the command's own
 * priority.
 */
public final class MenuCommand extends Command {

    private String target;

    private String label = null;

    private boolean selected = false;

    private boolean visible = true;

    private int priority = 5;

    private boolean expanded = false;

    /**
     * Labelled "Menu"; label is kept as the label and the command starts expanded.
     */
    public MenuCommand(String label) {
        super("Menu", Command.OK, 1);
        this.label = label;
        this.expanded = true;
    }

    public MenuCommand(String label, int commandType, int priority, String target) {
        super(label, Command.OK, 1);
        this.target = target;
    }

    public MenuCommand(String label, int commandType, int priority, String target, MenuListener menuListener) {
        super(label, Command.OK, 1);
        this.target = target;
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

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Only this constructor passes commandType through as the command type.
     */
    public MenuCommand(String label, int commandType, int priority) {
        super(label, commandType, 1);
    }
}
