/*
 * Implements pull-to-refresh on the landscape through the swipe tracker's start, move and end
 * signals. Moves convert the pull to dp, update the indicator's alpha and rotation, and push it
 * down by the raw pixel distance. Ending a pull returns the indicator to rest and, past 60 dp,
 * posts a weather reload. updateAnimation places the indicator at its resting target plus the pull
 * offset, either directly or through a reused 400 ms Y tween, whose per-tick listener keeps the
 * visuals in step with the moving indicator. getView must create the indicator before setOffset or
 * any swipe reaches updateAnimation.
 */
package app.header;

import java.util.HashMap;
import java.util.Map;

import animation.Animation;
import animation.AnimationListenerAdapter;
import tween.Tween;

import core.AnalyticsEvents;
import platform.Platform;
import core.Log;

import kotlin.Unit;

import math.MathUtil;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.PointerEvent;
import rs.lib.mp.pixi.Position;

import core.Analytics;

import tween.TweenFactory;

import yo.lib.mp.gl.landscape.core.VerticalSwipeTracker;

public class PullUpdateController {
	private LandscapeView screen;
	private TintedBackground swipeView;
	/**
	 * Stops per-tick visual updates once the tween finishes; the next animated move re-adds the
	 * listener.
	 */
	private Animation.Listener animationEndListener = new AnimationListenerAdapter() {
		@Override
		public void onAnimationEnd(Animation finished) {
			screen.getLandscapeContext().ticker.onTick.remove(yChangeListener);
		}
	};
	/**
	 * While the tween runs, the indicator's distance below its resting targetY (clamped at 0) is
	 * converted to dp and drives the visuals, so they fade as it returns. Example: density 2 and y
	 * 100 px below rest gives 50 dp.
	 */
	private EventListener yChangeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (Float.isNaN(swipeView.getY())) return;
			float adjustedYOffset = Math.max(0, swipeView.getY() - targetY);
			float themeDpUnit = screen.getApp().getContext().getResources().getDisplayMetrics().density;
			float adjustedDp = adjustedYOffset / themeDpUnit;
			updateSwipeVisuals(adjustedDp);
		}
	};

	private EventListener<Event> swipeStartListener = b -> logSwipeStart(b);
	
	/**
	 * Zeroing the offset sends the indicator back to rest. swipeDistance is reset to NaN, and NaN
	 * > 60 is false, so an end with no move in between never triggers a reload.
	 */
	private EventListener<Event> swipeEndListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			Log.log("onVerticalSwipeEnd()");
			swipeOffset = 0;
			updateAnimation();

			if(swipeDistance > 60) {
				// run weather update
				scheduleWeatherUpdate();
			}
			swipeDistance = Float.NaN;
		}
	};

	/**
	 * Downward travel from the touch origin, clamped at 0, so upward drags count as no pull.
	 * swipeDistance holds dp for the threshold and visuals, while swipeOffset keeps raw pixels for
	 * positioning. Example: density 3 and a 180 px pull give exactly 60 dp, which does not trigger
	 * a reload.
	 */
	private EventListener swipeMoveListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			PointerEvent e = (PointerEvent)event;
			Position touchOrigin = getLandscape().getTouchOrigin();
			float distance = Math.max(0, e.getY() - touchOrigin.y);
			float themeDpUnit = screen.getApp().getContext().getResources().getDisplayMetrics().density;
			swipeDistance = distance / themeDpUnit;
			updateSwipeVisuals(swipeDistance);
			swipeOffset = distance;
			updateAnimation();
		}
	};

	/**
	 * The NaN starting values never compare equal, so the first updateAnimation always proceeds.
	 */
	private float lastY = Float.NaN;
	private float lastX = Float.NaN;
	private Tween animation;
	private float targetX = Float.NaN;
	private float targetY = Float.NaN;
	private float swipeOffset = 0;
	private float swipeDistance = Float.NaN;

	public PullUpdateController(LandscapeView screen) {
		this.screen = screen;
		VerticalSwipeTracker landscape = getLandscape();
		landscape.onSwipeStart.add(swipeStartListener);
		landscape.onSwipeMove.add(swipeMoveListener);
		landscape.onSwipeEnd.add(swipeEndListener);
	}

	private void scheduleWeatherUpdate() {
		Platform.getInstance().getMainThreadController().post(() -> pullUpdateWeather());
	}

	private VerticalSwipeTracker getLandscape() {
		return this.screen.getLandscapeView().getSwipeTracker();
	}

	/**
	 * Returns null as the post lambda's Unit result, and skips the analytics event and the reload
	 * if the app is already disposed.
	 */
	private Unit pullUpdateWeather() {
		LandscapeView screen = this.screen;
		if (screen.getApp().isDisposed()) return null;

		Map<String, String> options = new HashMap<String, String>(){{
			put("name", "pull_update_weather");
		}};
		Analytics.logEvent(AnalyticsEvents.USER_ACTION, options);
		screen.getApp().loadWeatherData();

		return null;
	}

	private static void logSwipeStart(Event event) {
		Log.log("onVerticalSwipeStart()");
	}

	/**
	 * Returns early when the target position has not changed. While the tracker is loading, or
	 * while the indicator is fully transparent, it jumps straight to the position. Otherwise the
	 * single lazily created tween is retargeted, restarted if running, and the tick listener
	 * attached.
	 */
	private void updateAnimation() {
		float x = targetX;
		float y = targetY + swipeOffset;
		if (lastX == x && lastY == y) return;
		lastX = x;
		lastY = y;

		VerticalSwipeTracker landscape = getLandscape();

		boolean serverLoading = landscape.isLoading();

		if (serverLoading || swipeView.getAlpha() == 0) {
			swipeView.setX(lastX);
			swipeView.setY(lastY);
		} else {
			Tween animation = this.animation;
			if (animation == null) {
				long delay = 400;
				Tween tween = TweenFactory.createY(swipeView);
				tween.setDuration(delay);
				animation = tween;
				this.animation = animation;
				tween.addListener(animationEndListener);
			}
	
			animation.setTarget(y);
	
			if (animation.isRunning()) {
				animation.cancel();
			}
	
			animation.start();
	
			screen.getLandscapeContext().ticker.onTick.add(yChangeListener);
		}
	}

	/**
	 * The tween's listeners are cleared before it is cancelled; the tick listener is detached only
	 * when a tween exists.
	 */
	public void dispose() {
		VerticalSwipeTracker d = getLandscape();
		d.onSwipeStart.remove(swipeStartListener);
		d.onSwipeMove.remove(swipeMoveListener);
		d.onSwipeEnd.remove(swipeEndListener);
		if (animation != null) {
			animation.clearListeners();
			animation.cancel();
			animation = null;
			Signal yChange = screen.getLandscapeContext().ticker.onTick;
			if (yChange.has(yChangeListener)) {
				yChange.remove(yChangeListener);
			}
		}
	}

	/**
	 * Visuals are defined over 5 to 60 dp of pull. The highlight is capped at 0.7 within that
	 * range and jumps to 1 past 60, the same threshold that triggers a reload. It is also scaled
	 * by the stage UI's alpha. Rotation is offset·π/60, so 60 dp gives a half turn and 30 dp a
	 * quarter.
	 */
	protected void updateSwipeVisuals(float offset) {
		float visibilityRangeEnd = 60f;

		// Overlay alpha in [0, 1]
		float alpha = MathUtil.map(offset, 5, visibilityRangeEnd, 0, 1);
		swipeView.setAlpha(alpha);

		// Highlight alpha
		float higlightAlpha = MathUtil.map(offset, 5, visibilityRangeEnd, 0, 0.7f);
		// Past the threshold the highlight is fully shown
		if (offset > visibilityRangeEnd) {
			higlightAlpha = 1;
		}
		float parentAlpha = swipeView.getStage().getUiManager().getFloat("alpha");

		float circlesAlpha = higlightAlpha * parentAlpha;
		swipeView.foregroundImage.setAlpha(circlesAlpha);

		// Rotation
		float angle = (float)(offset * Math.PI / visibilityRangeEnd);
		swipeView.setRotation(angle);
	}

	/**
	 * Built once on first call. Starting at alpha 0 also makes updateAnimation place it directly
	 * rather than tween it.
	 */
	public UiControl getView() {
		if (swipeView == null) {

			swipeView = new TintedBackground();
			rs.lib.mp.pixi.TextureAtlas atlas = yo.lib.mp.gl.core.CoreResources.getThreadInstance().getUiAtlas();
			swipeView.backgroundImage = new rs.lib.mp.pixi.Sprite(atlas.getTexture("circle"));
			swipeView.foregroundImage = new rs.lib.mp.pixi.Sprite(atlas.getTexture("reload"));
			swipeView.init();
			// Hidden until a pull shows it.
			swipeView.setAlpha(0);
			
		}
		return swipeView;
	}

	/**
	 * Sets the indicator's resting position; repeated identical values are ignored, while the NaN
	 * defaults make the first call always apply.
	 */
	public void setOffset(float x, float y) {
		if (targetX == x && targetY == y) {
			return;
		}
		targetX = x;
		targetY = y;
		updateAnimation();
	}
}
