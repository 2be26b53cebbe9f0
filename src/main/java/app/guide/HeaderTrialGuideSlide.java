package app.guide;

import gl.GlStage;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Quad;

/**
 * The guide slide shown the first time the header is closed; it points at the header. The guide
 * controller puts it on the stage; a plain placeholder shows it: one solid shape at its anchor, the
 * header bar across the top of the stage.
 */
public class HeaderTrialGuideSlide extends Container {
    public final GuideController controller;
    /**
     * A modal slide takes every touch until it is closed.
     */
    public boolean modal;
    private GuideAnchor anchor;
    private final Quad shape = new Quad();

    public HeaderTrialGuideSlide(GuideController controller) {
        this.controller = controller;
        addChild(shape);
    }

    @Override
    protected void doStageAdded() {
        DisplayObject bar = ((GlStage) getStage()).getScreen().getLandscapeView().getHeaderController().getPanel();
        shape.setSize(getStage().getWidth(), bar.getHeight());
    }

    public void setAnchor(GuideAnchor anchor) {
        this.anchor = anchor;
    }
}
