/**
 * A listener for keypad actions.  
 */
public interface KeyActionListener {
    /**
     * Called when a key action happens on the given component.
     */
    public void onKeyAction(int keyCode, UiComponent c);
}
