/**
 * Holds one menu entry: its id, label, value, order, selection state and handler.
 */
final class MenuItem {
	int order = 0;
	int id;
	String label;
	String value;
	boolean selected = false;
	Callback handler;
	
	MenuItem(int id) {
		this.id = id;
	}
}
