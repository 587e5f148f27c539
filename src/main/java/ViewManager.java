import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Manages stack of screen objects and provides interface for stack manipulation.
 */
public final class ViewManager
    implements StateControl {
    
    /**
     * View stack array. 
     */
    private Vector views = null;
    
    /**
     * Current application state:
     * 0 none, 1 created, 2 active, 3 paused, 4 destroyed.
     */
    private int state = 0;

    /**
     * Main midlet.
     */
    private MIDlet midlet;
    
    /**
     * Exit request callback.
     */
    private ScreenHost exitHandler;
    
    /**
     * Constructor.
     * 
     * @param midlet
     * @param exitHandler
     */
    public ViewManager(MIDlet midlet, ScreenHost exitHandler) {
        this.midlet = midlet;
        this.exitHandler = exitHandler;
        this.views = new Vector();
        state = 1;
    }

    
    /**
     * Displays new view on top of current view stack.
     * View is pushed on top of stack, so it becomle current.
     * Current view (currently on top of the stack) is paused,
     * and newly pushed view is activated.
     * 
     * @param newView
     */
    final void showView(ScreenHost2 newView) {

        // The current top view is paused before the duplicate check, so showing the view that is
        // already on top pauses it and then resumes it. Nothing is paused when nothing is pushed.
        if (!views.isEmpty() && exitHandler != null && newView != null) {
            ((ScreenHost2) views.lastElement()).onPause();
        }

        // While exitHandler is null nothing is pushed or displayed.
        if (exitHandler != null) {
            if (newView != null) {

                // Check if view already in the stack. It must appear only once.
                // Remove all previous occurences.
                for (int i = views.size() - 1; i >= 0; --i) {
                    ScreenHost2 screen;
                    screen = (ScreenHost2) views.elementAt(i);
                    // Matching is by identity, not equals, so two distinct but equal views can
                    // both stay on the stack.
                    if (screen == newView) {
                        views.removeElementAt(i);
                    }
                }
                
                // Removing earlier entries first keeps each view on the stack at most once, so
                // lastIndexOf in removeView finds its only entry.
                views.addElement(newView);
                // The view is resumed even when it has no displayable. In that case the display
                // keeps showing the previous screen.
                newView.onResume();
                if (newView.getDisplayable() != null) {
                    Display.getDisplay(midlet).setCurrent(newView.getDisplayable());
                }
            }
        }
    }



    /**
     * Removes view from view stack.
     * If last (top) view in the stack specified, 
     * view is destroyed and view below becomes current.
     * If view found in the middle of the stack - simply removed.
     * 
     * @param view
     */
    final void removeView(ScreenHost2 view) {
        int index;
        // An unknown view makes this pop the top view instead. With an empty stack the exit
        // handler's input is locked.
        index = views.lastIndexOf(view);
        // A view below the top is already paused, and the top stays as it is.
        if (index >= 0 && index < views.size() - 1) {
            views.removeElementAt(index);
            return;
        }
        if (index >= 0) {
            ScreenHost2 v;
            v = (ScreenHost2) views.elementAt(index);
            v.onPause();
            views.removeElementAt(index);

        } else {
            System.err.println(this + ".remove: View not found: " + view + " " + views.size());
            if (views.size() > 0) {
                ScreenHost2 card;
                card = (ScreenHost2) views.lastElement();
                System.out.println("to remove: " + card);
                card.onPause();
                views.removeElementAt(views.size() - 1);

            } else if (exitHandler != null) {
                exitHandler.exit();
            }
        }

        // The new top is shown and resumed.
        if (!views.isEmpty()) {
            if (((ScreenHost2) views.lastElement()).getDisplayable() != null) {
                Display.getDisplay(midlet).setCurrent(((ScreenHost2) views.lastElement()).getDisplayable());
            }            
            ((ScreenHost2) views.lastElement()).onResume();
        }
    }

    /**
     * Returns top view of the stack (current view).
     */
    final ScreenHost2 topView() {
        if (views.isEmpty()) {
            return null;
        } else {
            return (ScreenHost2) views.lastElement();
        }
    }


    /**
     * Activates application.
     */
    public final void start() {
        ScreenHost2 card;
        // Only created (1) or paused (3) becomes active. Other states ignore start.
        switch (state) {
        case 1:
        case 3:
            state = 2;
            card = topView();
            if (card != null) showView(card); // shows the top view again after pause cleared the display
            break;
        }
    }

    
    /**
     * Puts application into paused state.
     */
    public final void pause() {
        Display display;
        // Only an active application pauses. Clearing the current displayable leaves nothing on
        // screen.
        switch (state) {
        case 2:
            state = 3;
            if ((display = Display.getDisplay(midlet)) != null) {
                display.setCurrent(null);
            }
            break;
        }
    }

    
    /**
     * Destroys application.
     */
    public final void stateControlDestroy() {
        // Destroy is accepted from states 1 to 3. Once the state is 4, start and pause match no
        // case, so it stays 4.
        switch (state) {
        case 1:
        case 2:
        case 3:
            state = 4;
            break;
        }
    }


    final void refreshTop() {
        ScreenHost2 card;
        card = topView();
        if (card != null) {
            card = topView();
        }
    }    

}
