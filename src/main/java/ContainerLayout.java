/**
 * Layout of a collection of components
 */
public final class ContainerLayout implements ReplyListener {

   public static final ContainerLayout instance = new ContainerLayout();

   /**
    * Layout a container with no hints
    * @param container to be laid out
    */
   public final void onReply(LayoutContainer container) {
      int w = 0;
      int h = 0;

      for (int i = 0; i < container.children.size(); i++) {
         int[] any;
         UiComponent component = (UiComponent)container.children.elementAt(i);

         // Nested containers are laid out first, so their sizes are known before this container
         // measures its children.
         if (component instanceof LayoutContainer) {
            LayoutContainer layout = (LayoutContainer)component;
            layout.layout.onReply(layout);
         }

         // A cursor position, when present, is used as the size in place of the preferred size.
         any = component.getCursorPosition();
         if (any == null) {
            any = component.getPreferredSize();
         }

         // A child with neither size keeps its old size and does not widen the bounds.
         if (any != null) {
            component.width = any[0];
            component.height = any[1];

            int xend = component.x + component.width;
            int yend = component.y + component.height;

            if (xend > w) {
               w = xend;
            }

            if (yend > h) {
               h = yend;
            }
         }
      }

      int[] any = container.getCursorPosition();

      if (any == null) {
         any = container.getPreferredSize();

         // With no cursor position, the container grows to fit its children. For example, a
         // preferred width of 100 with a child at x=80, width 40, gives a width of 120.
         container.width = any[0] > w ? any[0] : w;
         container.height = any[1] > h ? any[1] : h;
      } else {
         container.width = any[0];
         container.height = any[1];
      }
   }
}
