/**
 * Marks a screen that takes pointer input; the handlers themselves are those of ScreenHost2.
 */
public interface PointerHandler {
}
