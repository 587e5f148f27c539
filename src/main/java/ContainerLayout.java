/**
 * Layout of a collection of components
 */
public final class ContainerLayout implements ReplyListener {

   public static final ContainerLayout instance = new ContainerLayout();

   /**
    * Layout a container with no hints
    * @param container to be laid out
    */
   public final void doLayout(LayoutContainer container) {
      int w = 0;
      int h = 0;

      for (int i = 0; i < container.children.size(); i++) {
         int[] size;
         UiComponent component = (UiComponent)container.children.elementAt(i);

         // Nested containers are laid out first, so their sizes are known before this container
         // measures its children.
         if (component instanceof LayoutContainer) {
            LayoutContainer nested = (LayoutContainer)component;
            nested.layout.doLayout(nested);
         }

         // A fixed size, when present, is used as the size in place of the preferred size.
         size = component.getFixedSize();
         if (size == null) {
            size = component.getPreferredSize();
         }

         // A child with neither size keeps its old size and does not widen the bounds.
         if (size != null) {
            component.width = size[0];
            component.height = size[1];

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

      int[] size = container.getFixedSize();

      if (size == null) {
         size = container.getPreferredSize();

         // With no fixed size, the container grows to fit its children. For example, a
         // preferred width of 100 with a child at x=80, width 40, gives a width of 120.
         container.width = size[0] > w ? size[0] : w;
         container.height = size[1] > h ? size[1] : h;
      } else {
         container.width = size[0];
         container.height = size[1];
      }
   }
}
