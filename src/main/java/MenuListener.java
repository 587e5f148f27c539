/**
 * Listener that may be given to a MenuCommand.
 */
public interface MenuListener {
}
