// Stand-in for the maker's rs.lib display helpers: size setting and child toggling.
package rs.lib.mp.pixi;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static void setSize(DisplayObject ob, float width, float height) {
        ob.setSize(width, height);
    }

    /** Adds the child at index (the end when index is negative) when visible, removes it otherwise. */
    public static void toggleChild(Container container, DisplayObject child, boolean visible, int index) {
        boolean present = child.parent == container;
        if (visible == present) return;
        if (!visible) {
            container.removeChild(child);
        } else if (index < 0) {
            container.addChild(child);
        } else {
            container.addChildAt(child, index);
        }
    }

    public static void toggleChild(Container container, DisplayObject child, boolean visible) {
        toggleChild(container, child, visible, -1);
    }
}
