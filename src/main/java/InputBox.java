import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text box for editing the text of a form item.
 */
public final class InputBox extends TextBox 
        implements Border {

    private UiComponent screen;			// the screen that is currently active
    private FormItem owner;					// the param or field that this box is attached to

    private Command okCommand;			// the OK event initiator
    private Command backCommand;			// the BACK event initiator
    
    /**
     * Creates a new instance of InputBox for the given
     * input item 'owner'.
     *
     * @param  owner  the item to put in edit mode
     */
    public InputBox(FormItem owner) {
        // owner.getMinWidth() is passed as the TextBox maximum size, so text longer than that
        // makes the constructor throw.
        super("", owner.getText(), owner.getMinWidth(), owner.getFlags());
        this.owner = owner;

        // create input commands
        okCommand = new Command(Strings.translate("Ok"), Command.OK, 1);
        backCommand = new Command(Strings.translate("Back"), Command.BACK, 1);
        addCommand(okCommand);
        addCommand(backCommand);

        // set parent screen
        setCommandListener(this);
        AppContext context = AppContext.getInstance();
        // The screen active now is stored so that commandAction can return to it.
        screen = context.getCurrentEntry();
    }

    /**
     * Callback for the action performed by the user by pressing
     * either the OK or BACK key.
     */
    public final void dismiss(Command command, UiComponent screen) { }

    /**
     * Save changes to owner and returns back to the parent screen.
     *
     * If BACK command in given - only returns back without saving  
     * the changes.
     */
    public final void commandAction(Command c, Displayable d) {
        // save changes only if OK pressed
        if(c == okCommand) {
            // change owner content with the content of this box
            owner.setText(getString());
        }
        
        AppContext context = AppContext.getInstance();
        // The stored screen is restored before the owner is shown.
        context.restore(screen);
        context.show(owner);
        
        // clear selection of the screen
        if(screen instanceof HistoryEntry) {
            ((HistoryEntry)screen).setSelection(-1, -1);
        }
    }
}
