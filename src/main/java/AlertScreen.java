/*
 * Builds a modal alert: a message label in a scrollable view above a row of theme-colored buttons,
 * whose set depends on the alert type. The constructor records the item focused at creation and
 * sizes everything from the screen: three quarters of its width, and a body at least a sixth of
 * its height and at most three quarters. Each button gets this alert as its item listener. dismiss
 * restores the earlier focus, sets the screen transition and forwards the alert's own primary
 * command to its listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Holds two children, the scrolling message view and the button row, and its fixed height is the
 * sum of theirs.
 */
public final class AlertScreen extends LayoutContainer implements Border {

    /* The yes button. */
    private MenuCommand yesButton;

    /* The no button. */
    private MenuCommand noButton;

    /* The ok button. */
    private MenuCommand okButton;

    /* The cancel button. */
    private MenuCommand cancelButton;

    /* The default button. */
    private UiComponent defaultButton;
    
    /* The item that had focus before this alert was shown. */
    private UiComponent previousFocus;

    /* The screen transitions. */
    private int enterTransition = 4;
    /**
     * Transition codes passed to AppContext.setTransition in dismiss; the exit code is applied
     * only while the flag below is true.
     */
    private int exitTransition = 3;
    private boolean exitTransitionEnabled = true;

    /**
     * type picks the button set and defaultChoice the focused button, per the mapping below. A
     * null message throws NullPointerException before any component is built.
     */
    public AlertScreen(String message, Image icon, byte type, byte defaultChoice) {
        super(new FlowLayout(1));

        if (message == null) {
            throw new NullPointerException("Alert message cannot be null.");
        }
        
        LayoutContainer buttons = null;
        LayoutContainer body = null;
        MessageLabel text = null;
        
        AppContext ctx = AppContext.getInstance();
        // Captured before any button takes focus, so dismiss can hand focus back to whatever was
        // active when the alert appeared.
        previousFocus = ctx.getFocusedItem();

        int w = ctx.getWidth();
        int h = ctx.getHeight();
        // Example: a 240 by 320 screen gives a body width of 180 and a starting height of 53,
        // since integer division drops the remainder of 320 / 6.
        int height = h / 6;
        int width = w * 3 / 4;
        
        body = new LayoutContainer(new FlowLayout(0));
        body.markDirty(true);

        Gradient gradient = AppContext.getTheme();

        // Type 4: yes/no, 5: yes/no/cancel, 6: cancel, anything else: ok.
        // The default choice 2 selects yes, 3 no and 4 cancel.
        try {
            switch (type) {
                case 4: {
                    
                    // One row of two equal cells; each button is capped at half the alert width so
                    // both fit side by side.
                    buttons = new LayoutContainer(new GridLayout(1, 2));
                    
                    FormItem item = null;
                    item = new FormItem((byte) 5);
                    yesButton = new MenuCommand(Strings.translate("Yes"),
                            Command.OK, 1);
                    item.setText(yesButton.getLabel());
                    item.setMaxWidth(width / 2);
                    item.setPrimaryCommand(yesButton);
                    // Only a matching defaultChoice focuses a button here; with any other value no
                    // yes/no button is focused and defaultButton stays null.
                    if (defaultChoice == 2) {
                        item.setFocused(true);
                        defaultButton = item;
                    }
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);
                    
                    item = new FormItem((byte) 5);
                    noButton = new MenuCommand(Strings.translate("No"),
                            Command.OK, 1);
                    item.setText(noButton.getLabel());
                    item.setMaxWidth(width / 2);
                    item.setPrimaryCommand(noButton);
                    if (defaultChoice == 3) {
                        item.setFocused(true);
                        defaultButton = item;
                    }
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);
                    // The row takes the full alert width and the last button's preferred height.
                    buttons.setFixedSize(width, item.getPreferredSize()[1]);
        
                    break;
                }

                case 5: {
                    
                    buttons = new LayoutContainer(new GridLayout(1, 3));
                    
                    FormItem item = null;
                    item = new FormItem((byte) 5);
                    yesButton = new MenuCommand(Strings.translate("Yes"),
                            Command.OK, 1);
                    item.setText(yesButton.getLabel());
                    item.setMaxWidth(width / 2);
                    item.setPrimaryCommand(yesButton);
                    if (defaultChoice == 2) {
                        item.setFocused(true);
                        defaultButton = item;
                    }
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);
                    
                    item = new FormItem((byte) 5);
                    noButton = new MenuCommand(Strings.translate("No"),
                            Command.OK, 1);
                    item.setText(noButton.getLabel());
                    item.setMaxWidth(width / 2);
                    item.setPrimaryCommand(noButton);
                    if (defaultChoice == 3) {
                        item.setFocused(true);
                        defaultButton = item;
                    }
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);
                    
                    item = new FormItem((byte) 5);
                    cancelButton = new MenuCommand(Strings.translate("Cancel"),
                            Command.OK, 1);
                    item.setText(cancelButton.getLabel());
                    item.setMaxWidth(width / 2);
                    item.setPrimaryCommand(cancelButton);
                    if (defaultChoice == 4) {
                        item.setFocused(true);
                        defaultButton = item;
                    }
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);

                    buttons.setFixedSize(width, item.getPreferredSize()[1]);
                    break;
                }
        
                case 6: {
                    
                    buttons = new LayoutContainer(new GridLayout(1, 1));
                    
                    FormItem item = new FormItem((byte) 5);
                    // Unlike the cancel button of type 5, this one carries Command.CANCEL; it is
                    // always focused, being the only button.
                    cancelButton = new MenuCommand
                            (Strings.translate("Cancel"), Command.CANCEL, 1);
                    item.setText(cancelButton.getLabel());
                    item.setMaxWidth(width);
                    item.setPrimaryCommand(cancelButton);
                    item.setFocused(true);
                    defaultButton = item;
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);

                    buttons.setFixedSize(width, item.getPreferredSize()[1]);
                    break;
                }
        
                // Types 2 and 3 are listed only to land in the default branch, so they also get a
                // single, always focused Ok button.
                case 2:
                case 3:
                default: {
                   
                    buttons = new LayoutContainer(new GridLayout(1, 1));
                    
                    FormItem item = new FormItem((byte) 5);
                    okButton = new MenuCommand
                            (Strings.translate("Ok"), Command.OK, 1);
                    item.setText(okButton.getLabel());
                    item.setMaxWidth(width);
                    item.setPrimaryCommand(okButton);
                    item.setFocused(true);
                    defaultButton = item;
                    item.setFgColor(AppContext.getTheme().getColor("alert.fg.color"));
                    item.setBgColor(AppContext.getTheme().getColor("alert.bg.color"));
                    item.setStyle(33);
                    item.setItemListener(this);
                    buttons.addChild(item);
                   
                    buttons.setFixedSize(width, item.getPreferredSize()[1]);
                    break;
               }
            }
        } catch (Exception e1) {
            // A failure while building buttons is logged, and construction goes on to the message
            // body.
            Log.logError("Failed to create Alert.", e1);
        }
        
        // The label is given the alert width and validated before its fixed size is read for the
        // body height.
        text = new MessageLabel(message, width);
        text.setFont(gradient.getFont("alert.font"));
        text.setStyle(20);
        text.validate();
        body.addChild(text);
        
        // The body height grows to at least the text's height plus 8. Example: a text height of
        // 60 gives 68, which replaces a starting height of 53.
        int textHeight = text.getFixedSize()[1] + 8;
        if (textHeight > height) { height = textHeight; }
        
        // The body keeps the full text height while only the scrolling view below is clamped, so
        // text taller than the view can be scrolled into sight.
        body.setFixedSize(width, height);
        
        // The contentView handles layout and scrolling.
        int maxBodyHeight = (AppContext.getInstance().getHeight() * 3) / 4;
        // Example: on a 320-pixel screen the limit is 240, so text needing 308 pixels leaves a
        // 240-pixel view over a 308-pixel body.
        if (height > maxBodyHeight ) { height = maxBodyHeight; }
        HistoryEntry contentView = new HistoryEntry(body, 1, false);
        contentView.setScrollable(true);
        contentView.setFixedSize(width, height);
        addChild(contentView);
        addChild(buttons);
        // Total alert height is the clamped view height plus the button row; with a 240 view and a
        // 30-pixel row it is 270.
        setFixedSize(width, height + buttons.getFixedSize()[1]);
        
    }

    /**
     * Both arguments are ignored: the command forwarded is the alert's own primaryCommand, and
     * only when both it and itemListener are set. The exit transition is set after the enter one
     * whenever the flag is on.
     */
    public final void dismiss(Command command, UiComponent alert) {
        AppContext.getInstance().setTransition(enterTransition);
        if (exitTransitionEnabled) {
            AppContext.getInstance().setTransition(exitTransition);
        }
        
        // Refocuses the item recorded in the constructor, both on the item itself and in
        // AppContext; if nothing was focused then, focus is left as it is.
        if (previousFocus != null) {
            previousFocus.setFocused(true);
            AppContext.getInstance().setFocusedItem(previousFocus);
        }
        
        if (primaryCommand != null) {
            if (itemListener != null) {
                itemListener.dismiss(primaryCommand, this);
            }
        }
    }

    /**
     * Empty: commands arriving this way are ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * May be null for yes/no types when defaultChoice matched none of their buttons.
     */
    public final UiComponent getDefaultButton() {
        return defaultButton;
    }

    public final int getEnterTransition() {
        return enterTransition;
    }

    public final int getExitTransition() {
        return exitTransition;
    }

    public final boolean isExitTransitionEnabled() {
        return exitTransitionEnabled;
    }

}
