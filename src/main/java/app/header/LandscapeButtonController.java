/*
 * Drives the header button that opens the landscape organizer. initButton sizes the button, gives
 * it an icon and a click listener, then subscribes to option changes so the icon tint can follow a
 * highlight rule. A click records itself in the general options on the main thread and then runs
 * clickHandler, which by default is clickAction. updateHighlight combines three inputs into one
 * highlighted state: the session flag set by onVisible and onHidden, the stored last click time,
 * and the visited flag. applyTint repaints the icon only when that state flips.
 */
package app.header;

import app.main.MainFragment;

import core.AnalyticsEvents;
import platform.Platform;

import rs.lib.mp.event.Signal;

import java.util.HashMap;
import java.util.Map;

import prefs.GeneralOptions;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.ButtonSkin;
import rs.lib.mp.gl.ui.Button;

import core.Analytics;
import device.DeviceInfo;

import timing.Clock;

import yo.lib.mp.model.repository.Options;

public class LandscapeButtonController {
	private MainButtonsManager host;
	private boolean highlighted;
	private GuidePopup guideController;
	private boolean sessionActive;
	/**
	 * Reruns the highlight rule through the panel's thread controller; the disposed check drops
	 * any update that was queued before dispose ran.
	 */
	private EventListener optionsChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			host.getPanel().getThreadController().execute(() -> {
				if (disposed) return null;
				updateHighlight();
				return null;
			});
		}
	};

	private EventListener clickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Persisting the click is posted to the main thread and skipped once the app is
			// disposed. clickHandler is invoked right away, outside that block, so it runs without
			// the disposed check.
			Platform.getInstance().getMainThreadController().post(() -> {
				if (host.getApp().isDisposed()) return null;
				GeneralOptions.onLandscapeButtonClick();
				Options.getWrite().apply();
				return null;
			});
			clickHandler.run();
		}
	};

	/**
	 * Does nothing while the landscape is frozen. On restricted or simplified devices the click
	 * runs the test controller instead of opening anything. Otherwise it logs a user action named
	 * button_open_landscape and opens the organizer with both arguments null.
	 */
	public Runnable clickAction = new Runnable() {
		@Override
		public void run() {
			Platform.getInstance().getMainThreadController().post(() -> {
				if (host.getApp().isLandscapeFrozen()) return null;
				MainFragment parent = (MainFragment) host.getApp().getFragment();
				if (DeviceInfo.isRestricted || DeviceInfo.isSimplified) {
					parent.getTestController().runTests();
				} else {
					Map<String, String> options = new HashMap<String, String>(){{
						put("name", "button_open_landscape");
					}};
					Analytics.logEvent(AnalyticsEvents.USER_ACTION, options);
					parent.getLandscapeOrganizerController().open(null, null);
				}
				return null;
			});
		}
	};
	
	/**
	 * Must stay declared after clickAction: field initializers run in textual order, so declaring
	 * it earlier would copy null. It is public so the action can be replaced; clickListener reads
	 * it at click time.
	 */
	public Runnable clickHandler = clickAction;
	private boolean disposed = false;

	public LandscapeButtonController(MainButtonsManager host) {
		highlighted = false;
		this.host = host;
	}

	private void setHighlighted(boolean value) {
		if (highlighted == value)
			return;

		highlighted = value;
		applyTint();
	}

	/**
	 * The button is highlighted when the session is active, when no click time is stored (NaN),
	 * when the last click is over 30 days old, or when the button was never visited. It is never
	 * highlighted on restricted devices. Example: visited, session inactive, last click 10 days
	 * ago gives false; the same with 31 days gives true.
	 */
	private void updateHighlight() {
		long now = Clock.now();
		long lastClickTime = GeneralOptions.getLandscapeButtonClickTime();
		// 2592000000 ms = 30 days
		boolean expired = Clock.isNaN(lastClickTime) || now > lastClickTime + 30 * Clock.DAY_MS;
		boolean freshInfluence = sessionActive || expired;
		boolean visited = GeneralOptions.isLandscapeButtonVisited();
		freshInfluence = freshInfluence || !visited;
		freshInfluence = freshInfluence && !DeviceInfo.isRestricted;
		setHighlighted(freshInfluence);
	}

	/**
	 * The unhighlighted branch only resets the colour to white and leaves any colour transform in
	 * place.
	 */
	private void applyTint() {
		rs.lib.mp.pixi.DisplayObject tint = host.getPanel().leftButton.getIcon();
		if (highlighted) {
			tint.setColor(0);
			tint.setColorTransform(null);
		} else {
			tint.setColor(0xFFFFFF);
		}
	}

	/**
	 * The listener is removed only if present, so dispose called before initButton subscribed it
	 * attempts no removal.
	 */
	public void dispose() {
		disposed = true;
		if (guideController != null) {
			guideController.dismiss();
			guideController = null;
		}

		Signal<Event> changed = Options.getRead().onChange;
		if (changed.hasListener(optionsChangeListener)) {
			changed.removeListener(optionsChangeListener);
		}
	}

	public Button getButton() {
		return host.getPanel().leftButton;
	}

	public GuidePopup getGuideController() {
		return guideController;
	}

	public LandscapeView getLandscape() {
		return host.getApp().getEngine().getLandscapeView();
	}

	/**
	 * At most one guide popup is held. Passing a non-null value while one is set throws; null is
	 * always accepted and clears it.
	 */
	public void setGuideController(GuidePopup value) {
		if (value != null && guideController != null) {
			throw new RuntimeException("myGuideController is already set");
		}
		guideController = value;
	}

	/**
	 * Guests (role 2) get a hidden button that is still fully configured. Minimum size is
	 * buttonSize times the dp scale, e.g. 48 at scale 2 gives 96. The icon starts white, which
	 * matches the initial unhighlighted state. The highlight is computed before subscribing, so
	 * the first state does not wait for an option change.
	 */
	public void initButton() {
		float uiScale = host.getApp().getEngine().getLandscapeView().getStage().getUiManager().getDpScale();
		rs.lib.mp.pixi.TextureAtlas atlas = yo.lib.mp.gl.core.CoreResources.getThreadInstance().getUiAtlas();

		Button button = getButton();
		boolean guest = host.getApp().getRole() == 2;
		if (guest) {
			button.setVisible(false);
		}
		button.setMinWidth(host.buttonSize * uiScale);
		button.setMinHeight(host.buttonSize * uiScale);
		button.setWidth(host.getPanel().buttonWidth);

		rs.lib.mp.pixi.Sprite buttonSkin = new rs.lib.mp.pixi.Sprite(atlas.getTexture("landscape"));
		buttonSkin.setColor(0xFFFFFF);
		button.setIcon(buttonSkin);
		button.setPressEffect("alpha");
		button.onClick.add(clickListener);

		updateHighlight();
		Options.getRead().onChange.add(optionsChangeListener);
	}

	/**
	 * Showing the button starts a session, which forces the highlight on unless the device is
	 * restricted.
	 */
	public void onVisible() {
		ButtonSkin buttonSkin = (ButtonSkin)getButton().getDefaultSkin();
		buttonSkin.highlight();
		sessionActive = true;
		updateHighlight();
	}

	/**
	 * Ending the session lets the highlight fall back to the expiry and visited checks.
	 */
	public void onHidden() {
		ButtonSkin buttonSkin = (ButtonSkin)getButton().getDefaultSkin();
		buttonSkin.unhighlight();
		sessionActive = false;
		updateHighlight();
	}
}
