// Stand-in for the maker's rs.lib GL button frame: a pane framing one button; no drawing.
package rs.lib.gl.ui;

import rs.lib.mp.gl.ui.Button;

/** A frame around a button, sized to it. */
public class ButtonFrame extends ContentPane {
    public ButtonFrame(Button button) {
        super(button);
    }
}
