package app.guide;

import rs.lib.mp.pixi.Container;

/**
 * The guide slide shown the first time the header is closed; it points at the header. The guide
 * controller puts it on the stage.
 */
public class HeaderTrialGuideSlide extends Container {
    public final GuideController controller;
    /**
     * A modal slide takes every touch until it is closed.
     */
    public boolean modal;
    private GuideAnchor anchor;

    public HeaderTrialGuideSlide(GuideController controller) {
        this.controller = controller;
    }

    public void setAnchor(GuideAnchor anchor) {
        this.anchor = anchor;
    }
}
