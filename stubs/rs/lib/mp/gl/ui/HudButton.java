// Stand-in for the maker's rs.lib HUD button: a button shown over the landscape.
package rs.lib.mp.gl.ui;

/** A button over the landscape; its HUD read conflict is kept by {@link UiControl}. */
public class HudButton extends Button {
}
