/**
 * Bounds and painting that take the place of its owner's own (see LayoutContainer.paint).
 */
public class Binding extends UiComponent {
	/** The component this binding is attached to. */
	UiComponent owner;
}
