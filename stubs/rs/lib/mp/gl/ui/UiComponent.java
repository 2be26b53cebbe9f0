// Stand-in for the maker's rs.lib GL UI component: the UI control under its other name.
package rs.lib.mp.gl.ui;

/** The same control as {@link UiControl}; callers name it either way. */
public class UiComponent extends UiControl {
}
