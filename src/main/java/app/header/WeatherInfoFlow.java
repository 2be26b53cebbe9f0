/*
 * Builds one container holding four widgets in a fixed order: a visibility binder, a location
 * panel, the weather state panel and a text control. Any widget's visibility or size change
 * invalidates the container and the host and recomputes the container's visibility. The container
 * is shown only when debug or the info-flow option allows it, no native window is open, and the
 * HUD swipe is open; host change events also trigger this check. layoutWidgets stacks the visible
 * widgets from a given y, fitting each between the time indicator and the report-weather button on
 * wide screens. The state panel's actions are wired only for role 1.
 */
package app.header;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.host.HostApp;

import app.main.MainFragment;

import platform.Platform;
import core.DebugFlags;

import device.DeviceInfo;

import i18n.I18n;

import java.util.ArrayList;

import app.window.GlModel;

import prefs.GeneralOptions;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.gl.ui.UiManager;

import core.ErrorReporter;

import yo.lib.gl.ui.TimeIndicator;
import yo.lib.gl.ui.weather.WeatherStatePanel;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Lays out the info-flow widgets of the landscape HUD and keeps
 * their container's visibility up to date.
 */
public class WeatherInfoFlow {
	public UiControl rootContainer;
	private LandscapeView host;
	/**
	 * Order here is the top-to-bottom layout order.
	 */
	private ArrayList<UiControl> widgets;
	private LandscapePanel indicatorWidget;
	private LocationLandscapePanel bannerWidget;
	private VisibilityControl textWidget;
	private WeatherStatePanel statePanel;

	/**
	 * Updates the container visibility when the host changes
	 */
	private final EventListener<Event> updateVisibilityListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			updateVisibility();
		}
	};

	private EventListener<Event> visibleChangeListener = b -> onVisibleChanged(b);
	private EventListener<Event> resizeListener = b -> onWidgetResized(b);

	/**
	 * Id "currentSettings" opens the current-weather settings. Any other id is reported as an
	 * exception and falls back to the general weather settings screen.
	 */
	private EventListener actionListener = new EventListener<String>() {
		
		@Override
		public void onEvent(String id) {
			Platform.getInstance().getMainThreadController().post(() -> {
				MainFragment parent = (MainFragment) host.getApp().getFragment();
				if ("currentSettings".equals(id)) {
	            	parent.openCurrentWeatherSettings();
	            } else {
	            	ErrorReporter.logException(new IllegalMonitorStateException("Unexpected event id"));
					parent.openWeatherSettings();
				}
				return null;
			});
		}
	};
	
	/**
	 * The error is read when the event fires, before posting, so the dialog shows the error
	 * current at the tap. Its message prefers the user text and falls back to the plain text.
	 */
	private EventListener errorActionListener = new EventListener() {
		@Override
		public void onEvent(Object event) {
			RsError error = statePanel.getCurrentError();
			Platform.getInstance().getMainThreadController().post(() -> {
				Activity activity = host.getApp().getActivity();
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(I18n.translate("Error"));
				String message = error.getUserText();
				if (message == null) {
					message = error.getText();
				}
	            b.setMessage(message);
	            AlertDialog dialog = b.create();
	            dialog.show();
	            return null;
			});
		}
	};
	private EventListener<Event> pressCancelListener;
	
	public WeatherInfoFlow(LandscapeView screen) {
		// Any HUD swipe cancels a press in progress on the state panel.
		pressCancelListener = new EventListener<Event>() {

			@Override
			public void onEvent(Event event) {
				statePanel.cancelPress();
			}
		};
		this.widgets = new ArrayList<UiControl>();
		this.host = screen;
		GlModel model = screen.getApp().getGlModel();
		UiControl rootContainer = new UiControl();
		rootContainer.name = "info-flow";
		this.rootContainer = rootContainer;

		LandscapePanel wi = new VisibilityBinder(host);
		indicatorWidget = wi;
		this.widgets.add(wi);

		LocationLandscapePanel lb = new LocationLandscapePanel(host);
		bannerWidget = lb;
		this.widgets.add(lb);

		MomentModel momentModel = model.getMomentModel();
		WeatherStatePanel statePanel = new WeatherStatePanel(momentModel);
		this.statePanel = statePanel;
		boolean showWeatherErrorFeedback = false;
		// The remote flag is forced off on restricted or simplified devices.
		showWeatherErrorFeedback = HostApp.getInstance().getRemoteConfig().getBooleanParameter("show_weather_error_feedback");
		showWeatherErrorFeedback = showWeatherErrorFeedback && !DeviceInfo.isRestricted && !DeviceInfo.isSimplified;
		statePanel.showWeatherErrorFeedback = showWeatherErrorFeedback;
		this.widgets.add(statePanel);
		statePanel.setHudReadConflict(host.getHudReadConflict());
		// Only role 1 makes the panel editable and subscribes the action listeners; other roles
		// get a read-only panel.
		boolean ui = screen.getApp().getRole() == 1;
		statePanel.setEditable(ui);
		if (ui) {
			statePanel.onAction.add(actionListener);
			statePanel.onErrorAction.add(errorActionListener);
		}
		
		VisibilityControl ht = new VisibilityControl(screen);
		this.textWidget = ht;
		UiManager uiManager = host.getStage().getUiManager();
		ht.setFontStyle(uiManager.getFontStyles().getDefaultStyle());
		this.widgets.add(ht);

		// Each widget is subscribed and added in list order, which fixes its stacking order.
		int n = this.widgets.size();
		for (int i = 0; i < n; i++) {
			UiControl child = this.widgets.get(i);
			child.onVisibleChange.add(visibleChangeListener);
			child.onResize.add(resizeListener);
			rootContainer.addChild(child);
		}
		this.host.getHud().getSwipeController().onSwipe.add(pressCancelListener);
		
		this.host.changeEvent.add(updateVisibilityListener);
		// Computes the initial state once all subscriptions are in place.
		updateVisibility();
	}

	/**
	 * Marks both the container and the host for relayout, then rechecks visibility.
	 */
	private void invalidateAll() {
		rootContainer.invalidate();
		host.invalidate();
		updateVisibility();
	}

	private void onVisibleChanged(Event e) {
		invalidateAll();
	}

	private void onWidgetResized(Event e) {
		invalidateAll();
	}


	/**
	 * Example: the option on with one native window open hides the container, as does a closed HUD
	 * swipe.
	 */
	private void updateVisibility() {
		boolean visible = (DebugFlags.isDebug || GeneralOptions.isInfoFlowVisible()) && host.getApp().getNativeWindowCounter() == 0;
		visible = visible && host.getHud().isSwipeOpen();

		rootContainer.setVisible(visible);
	}

	public void dispose() {
		int n = widgets.size();
		for (int i = 0; i < n; i++) {
			UiControl child = widgets.get(i);
			child.onVisibleChange.remove(visibleChangeListener);
			child.onResize.remove(resizeListener);
			child.dispose();
		}
		widgets.clear();
		widgets = null;

		statePanel.onAction.remove(actionListener);
		statePanel.onErrorAction.remove(errorActionListener);
		this.statePanel = null;

		indicatorWidget = null;
		textWidget = null;
		bannerWidget = null;
		this.host.changeEvent.removeListener(updateVisibilityListener);
		this.host.getHud().getSwipeController().onSwipe.removeListener(pressCancelListener);
	}

	/**
	 * Rows are separated by 4 dp and edges padded by 16 dp. Hidden widgets are skipped and take no
	 * space. nextY advances from startingY by the accumulated heights plus gaps, whatever row a
	 * fallback chose for the previous child.
	 */
	public void layoutWidgets(float startingY) {
		float uiScale = host.getStage().getUiManager().getDpScale();

		float rowGap = 4 * uiScale;
		float padding = 16 * uiScale;

		float stageWidth = host.getWidth();
		float nextY = startingY;
		float totalHeight = 0;

		UiControl climateWidget = host.getHeaderController().getPanel();
		if (climateWidget.isVisible()) {
			host.getApp().getMomentController().isLiveTransitionPending();
		}

		int n = widgets.size();
		for (int i = 0; i < n; i++) {
			UiControl child = widgets.get(i);
			if (!child.isVisible()) continue;
			boolean isTextField = child == textWidget && textWidget.isVisible();
			float childTop = nextY;

			// Default placement centres the child on the stage; the narrow-screen path keeps it
			// except for the text widget.
			float childLeft = stageWidth / 2 - child.getWidth() / 2;

			@SuppressWarnings("unused")
			boolean isStackInPortrait = false;
			if (DeviceInfo.Companion.isNarrowScreen()) {
				if (isTextField) {
					// Narrow screens stretch the text widget to the stage width minus 32 dp on
					// each side and start it at 32 dp.
					float outerPadding = padding * 2;
					child.setWidth(stageWidth - outerPadding * 2);
					childLeft = outerPadding;
				}
				isStackInPortrait = true;
			} else {
				UiControl temp = host.getReportWeatherButton();

				UiControl bottomRightObject = host.getReportWeatherButton();
				// The report button is the right-hand HUD object; with the inspector folder open it
				// stays the boundary.
				if (host.getInspectorFolderController().getFolder().isOpen()) {
					bottomRightObject = temp;
				}
				// Space to the right of the report button's left edge, reserved so widgets stay
				// clear of it.
				float rightOffset = stageWidth - bottomRightObject.getX();

				TimeIndicator timeIndicator = host.getTimeIndicatorController().getIndicator();
				float clockRight = timeIndicator.getX() + timeIndicator.getWidth();
				// Fall back to rows below the current weather view, then below the right-hand object
				if (stageWidth - (clockRight + rightOffset + padding * 2) < child.getWidth()) {
					float climateRight = climateWidget.getX() + climateWidget.getWidth();
					childTop = climateWidget.getY();
					if (stageWidth - (climateRight + rightOffset + padding * 2) < child.getWidth()) {
						childTop = climateWidget.getY() + climateWidget.getHeight() + rowGap;
						if (stageWidth - (rightOffset + padding * 2) < child.getWidth()) {
							childTop = bottomRightObject.getY() + bottomRightObject.getHeight() + rowGap;
							rightOffset = 0;
						}
					}
				}

				// Centres the child in the gap between clock and reserved right space. Example:
				// stage 1000, clockRight 300, button at 850 (rightOffset 150), padding 32 leaves
				// 486, so a 400-wide child gets left 375 and ends at 775, inside 818.
				float widthForCentering = stageWidth - (clockRight + rightOffset + padding * 2);
				childLeft = clockRight + padding + widthForCentering / 2 - child.getWidth() / 2;
				// Keeps the right edge at least one padding left of the button, then clamps the
				// left edge at 0.
				if (childLeft + child.getWidth() > bottomRightObject.getX() - padding) {
					childLeft = bottomRightObject.getX() - padding - child.getWidth();
				}

				if (childLeft < 0) {
					childLeft = 0;
				}

				// On wide screens the text widget starts at 200 dp and stretches to two paddings
				// before the button.
				if (isTextField) {
					childLeft = 200 * uiScale;
					child.setWidth(bottomRightObject.getX() - childLeft - padding * 2);
				}
			}

			// The casts truncate toward zero, so positions land on whole pixels.
			child.setX((int)childLeft);
			child.setY((int)childTop);

			totalHeight += child.getHeight() + rowGap;
			nextY = startingY + totalHeight;
		}

		// Height includes a trailing gap. Example: two visible 40-high widgets at scale 1 give 88.
		this.rootContainer.setHeight(totalHeight);
	}

	/**
	 * Lets callers recheck the container's visibility rule on demand.
	 */
	public void refreshVisibility() {
		updateVisibility();
	}
}
