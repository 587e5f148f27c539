import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Item listener of the toolkit: told when an item's command is triggered (a link clicked, a
 * button pressed).
 */
public interface Border extends CommandListener {
	public void dismiss(Command command, UiComponent source);
}
