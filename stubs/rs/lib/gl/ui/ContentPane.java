// Stand-in for the maker's rs.lib GL content pane: a control around one content control; no drawing.
package rs.lib.gl.ui;

import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.gl.ui.UiControl;

/** Holds one content control, lays it out again and takes its size. Also named Panel by callers. */
public class ContentPane extends UiComponent {
    private final UiControl content;

    public ContentPane(UiControl content) {
        this.content = content;
        if (content != null) addChild(content);
    }

    public UiControl getContent() { return content; }

    @Override
    protected void doLayout() {
        if (content == null) return;
        content.invalidate();
        content.validate();
        setSize(content.getWidth(), content.getHeight());
    }
}
