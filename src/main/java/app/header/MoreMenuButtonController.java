/*
 * Turns the header panel's right button into the overflow-menu button. init takes the button from
 * the host panel, sizes and styles it, and registers a click listener and a one-shot
 * added-to-stage listener; dispose dereferences the button, so it needs init to have run. When the
 * button first reaches the stage, its skin pulses if the license is free, promo prefs are enabled
 * and an available promo is unseen. A click stops the pulse, then on the main thread opens the
 * overflow menu and marks the current promo as seen for free users.
 */
package app.header;

import app.host.HostApp;
import app.main.MainFragment;

import core.DebugFlags;
import core.Log;

import platform.Platform;

import promo.PromoInfo;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.ButtonSkin;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TextureAtlas;

import prefs.Prefs;
import settings.SeenPromos;

import yo.lib.mp.gl.core.CoreResources;
import yo.lib.mp.model.YoModel;

public class MoreMenuButtonController {

    private Button button;
    private MainButtonsManager host;
    private boolean disposed;

    private EventListener addedListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Removes itself so the pulse check runs only on the first stage add.
            button.getOnAddedToStage().remove(this);
            PromoInfo info = HostApp.getInstance().getPromoInfo();
            // When no promo is available, skipPulse is false, and pulse is already false through
            // isAvailable below.
            boolean skipPulse = info.isAvailable()? SeenPromos.isSeen(info.getId()): false;
            boolean pulse = YoModel.INSTANCE.getLicenseManager().isFree() && Prefs.isPromoEnabled() && Prefs.isPromoPulseEnabled() && info.isAvailable() && !skipPulse;
            if (pulse) {
                ((ButtonSkin) button.getDefaultSkin()).startPulse();
            }
        }
    };

    public MoreMenuButtonController(MainButtonsManager host) {
        this.host = host;
    }

    public void dispose() {
        disposed = true;
        // The pulse is stopped only while the button is still on a stage.
        if (button.getStage() != null) {
            ButtonSkin skin = (ButtonSkin)button.getDefaultSkin();
            if (skin.isPulsing()) {
                try {
                    skin.stopPulse();
                } catch (Exception e) {
                    String message = "Unexpected crash, cause...\n" + Log.getStackTrace(e);
                    // A failure while stopping the pulse is rethrown in debug builds and only
                    // logged otherwise.
                    if (DebugFlags.isDebug) {
                        throw new RuntimeException(message);
                    }
                    else {
                        Log.error(message);
                    }
                }
            }
        }
        button.onAction.remove(clickListener);
        button.getOnAddedToStage().remove(addedListener);
        button = null;
    }

    public void init() {
        float ds = host.getApp().getEngine().getStage().getUiManager().getScale();
        TextureAtlas atlas = CoreResources.getThreadInstance().getUiAtlas();
        button = host.getPanel().rightButton;

        // In app role 2 the button is hidden, but it is still configured and wired.
        if (host.getApp().getRole() == 2) {
            button.setVisible(false);
        }

        button.setMarginLeft(host.layoutSpacing  * ds);
        button.setMarginRight(host.layoutSpacing * ds);
        button.setWidth(host.getPanel().buttonWidth);
        button.setIcon(new Sprite(atlas.findTexture("ic_more_vert_white_24dp")));
        button.setIconStyle("alpha");
        button.onAction.add(clickListener);
        button.getOnAddedToStage().add(addedListener);

    }

    private EventListener clickListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            ButtonSkin skin = (ButtonSkin) button.getDefaultSkin();
            if (skin.isPulsing()) {
                skin.stopPulse();
            }

            // Queued, so handleClick checks disposed, because the controller may be disposed
            // before it runs.
            Platform.getInstance().getMainThreadController().queue(()->handleClick());
        }

        private kotlin.Unit handleClick() {
            if (disposed) return null;
            MainFragment fragment = (MainFragment)host.getApp().getFragment();
            if (fragment == null) throw new IllegalStateException("fragment is null, app.isDisposing()=" + host.getApp().isDisposed());
            fragment.getOverflowMenuController().open();

            PromoInfo info = HostApp.getInstance().getPromoInfo();
            String id = info.getId();
            // Example: free license, available promo and unseen id lead to the id being marked
            // seen, so a later first stage add will not pulse for that promo.
            boolean pulse = YoModel.isFree() && info.isAvailable() && !SeenPromos.isSeen(id);
            if (pulse) {
                SeenPromos.markSeen(id);
            }
            return null;
        }
    };

}
