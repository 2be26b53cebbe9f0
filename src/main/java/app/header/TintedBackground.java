/*
 * Stacks a foreground sprite, centered, over a background sprite and tints both from the UI
 * manager's colors. Both sprites must be assigned before init. doInit sizes the component to the
 * background and puts the pivot at its center. While on a stage, the component listens for UI
 * manager changes and re-reads the color and alpha entries for each sprite.
 */
package app.header;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.UiComponent;
import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.pixi.Sprite;

public class TintedBackground extends UiComponent {
    public Sprite backgroundImage;
    public Sprite foregroundImage;

    private EventListener uiColorListener = (EventListener<Event>) (Event event) -> updateColor();

    private void updateColor() {
        UiManager uiManager = getStage().getUiManager();
        int backgroundColor = uiManager.getColor("backgroundColor");
        float backgroundAlpha = uiManager.getAlpha("backgroundAlpha");
        backgroundImage.setColor(backgroundColor);
        backgroundImage.setAlpha(backgroundAlpha);
        int color = uiManager.getColor("color");
        float alpha = uiManager.getAlpha("alpha");
        foregroundImage.setColor(color);
        foregroundImage.setAlpha(alpha);
    }

    @Override
    protected void doInit() {
        backgroundImage.setFiltering(2);
        addChild(backgroundImage);
        setSize(backgroundImage.getWidth(), backgroundImage.getHeight());
        setPivotX(backgroundImage.getWidth() / 2);
        setPivotY(backgroundImage.getHeight() / 2);

        foregroundImage.setFiltering(2);
        addChild(foregroundImage);
        // Example: a background 48 wide and a foreground 24 wide give x = 24 - 12 = 12.
        foregroundImage.setX(backgroundImage.getWidth() / 2 - foregroundImage.getWidth() / 2);
        foregroundImage.setY(backgroundImage.getHeight() / 2 - foregroundImage.getHeight() / 2);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // The immediate updateColor applies the current colors, since the listener fires only on
        // later changes.
        getStage().getUiManager().getOnChange().add(uiColorListener);
        updateColor();
    }

    @Override
    protected void doStageRemoved() {
        super.doStageRemoved();
        getStage().getUiManager().getOnChange().remove(uiColorListener);
    }
}
