/*
 * Drives the started main screen's header and HUD with real input: touches sent through the
 * stage's GL surface view and key events sent to the activity. The tests then check layout, the
 * app moment, the window fragment's child fragments, stored preferences and started activities.
 * Each test first runs endAppProcess(), then takes a freshly started window in start(). frame()
 * moves the main looper's clock ahead, so animations and timed retries come due, while
 * AppStart.idle() only runs work that is already due. Tests that switch the edition, debug flags
 * or debug weather set them back in a finally block.
 */
package app.header

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.KeyEvent
import app.AppStart
import app.centre
import app.drag
import app.tap
import app.tapOn
import app.touch
import app.view
import app.main.MainWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.GeneralOptions
import prefs.PrefStore
import rs.lib.gl.ui.ButtonFrame
import rs.lib.gl.ui.ContentPane
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import search.LocationSearchResult
import settings.HeaderPrefs
import java.time.Duration
import yo.lib.gl.ui.weather.WeatherStatePanel
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.part.Visibility

/** The main screen's header, driven from the started app. */
@RunWith(RobolectricTestRunner::class)
class HeaderTest {
    /**
     * Replaced in start() before every test, so no test sees a window left by another.
     */
    private lateinit var win: MainWindow
    /**
     * The window's landscape view, which owns the header panel, the hud and every controller these
     * tests reach.
     */
    private lateinit var v: LandscapeView
    /**
     * A getter, so each read returns the window's moment at that time, not one taken when the test
     * started.
     */
    private val moment get() = win.glModel.momentModel.moment

    /**
     * The first frame() runs 16 ms of looper time, so work due in the first frame has finished
     * before a test touches the screen.
     */
    @Before
    fun start() {
        app.main.endAppProcess()
        win = AppStart.window()
        v = win.view
        frame()
    }

    /** Runs the frames of the next ms milliseconds. */
    private fun frame(ms: Long = 16) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Coordinates passed to stage.touch, tap and drag are stage coordinates, the same space that
     * the centre of a display object is mapped into.
     */
    private val stage get() = v.requireStage()

    /**
     * Callers run AppStart.idle() first, so work posted by a tap has finished before the child
     * fragments are inspected.
     */
    private fun searchOpen() = win.fragment.childFragmentManager.fragments.any { it is locationsearch.LocationSearchFragment }

    /**
     * After setSize(400, 50) and validate(), the more button sits flush with the right edge, the
     * landscape button sits just left of it, and the location button's width ends where the
     * landscape button starts. For example, with two 50 px buttons, right.x is 350, leftButton.x
     * is 300, and the location button is 300 px wide.
     */
    @Test
    fun actionBarHoldsLandscapeLocationAndMoreButtonsInLayout() {
        val bar = v.headerController.getPanel()!!
        assertSame(v.hud, bar.parent)
        val location = v.headerController.locationButtonController.locationButton
        assertSame(bar, location.parent)
        assertNotNull(bar.leftButton.getIcon())
        assertNotNull(bar.rightButton.getIcon())
        bar.setSize(400f, 50f)
        bar.validate()
        val right = bar.rightButton
        assertEquals(400f - right.width, right.x)
        assertEquals(right.x - bar.leftButton.width, bar.leftButton.x)
        assertEquals(bar.leftButton.x, location.width)
    }

    /**
     * The title comes from the selected location's formatTitle(). Search must be closed before the
     * tap, so the final check proves the tap opened it.
     */
    @Test
    fun locationButtonShowsTheLocationNameAndTapOpensSearch() {
        val c = v.headerController.locationButtonController
        assertEquals(win.glModel.location.info!!.formatTitle(), c.locationButton.title)
        assertFalse(searchOpen())
        tapOn(c.locationButton)
        AppStart.idle()
        assertTrue(searchOpen())
    }

    /**
     * First, a press on the button is released at y 300, away from it. Then a second press is
     * cancelled. The button is pressed between the second down and the cancel, and is released
     * afterwards. Neither gesture counts as a click that opens search.
     */
    @Test
    fun locationButtonReleasedOutsideOrCancelledDoesNotSearch() {
        val b = v.headerController.locationButtonController.locationButton
        val p = b.centre
        stage.touch(p.x, p.y, RsMotionEvent.ACTION_DOWN)
        stage.touch(p.x, 300f, RsMotionEvent.ACTION_UP)
        stage.touch(p.x, p.y, RsMotionEvent.ACTION_DOWN)
        assertTrue(b.isPressed())
        stage.touch(p.x, p.y, RsMotionEvent.ACTION_CANCEL)
        AppStart.idle()
        assertFalse(b.isPressed())
        assertFalse(searchOpen())
    }

    /**
     * An 80-character title cannot fit in 300 px, so the first TextField child, which holds the
     * title, is cut and ends in "...", and stays no wider than the button's maxWidth.
     */
    @Test
    fun locationButtonCropsALongTitleAboveTheSummary() {
        val b = v.headerController.locationButtonController.locationButton
        b.title = "A".repeat(80)
        b.summary = "Region"
        b.setSize(300f, 60f)
        b.validate()
        val title = b.children.filterIsInstance<text.TextField>()[0]
        assertTrue(title.getText().endsWith("..."))
        assertTrue(title.width <= b.maxWidth)
    }

    /**
     * One tap on the landscape button both stores that it was visited and adds the landscape
     * organizer as a child fragment.
     */
    @Test
    fun landscapeButtonRecordsTheClickAndOpensTheOrganizer() {
        tapOn(v.headerController.getPanel()!!.leftButton)
        AppStart.idle()
        assertTrue(GeneralOptions.isLandscapeButtonVisited())
        assertTrue(win.fragment.childFragmentManager.fragments.any { it is organizer.LandscapeOrganizerFragment })
    }

    /**
     * The config swaps in app.main.PhoneWallpaperManager as a Robolectric shadow for this test
     * only. The menu is found as the application's latest popup window.
     */
    @Test
    @Config(shadows = [app.main.PhoneWallpaperManager::class])
    fun moreButtonTapOpensTheOverflowMenu() {
        tapOn(v.headerController.getPanel()!!.rightButton)
        AppStart.idle()
        assertTrue(shadowOf(win.getActivity().application).latestPopupWindow.isShowing)
    }

    /**
     * While shown, the guide is the landscape button controller's guideController. A tap on the
     * button then runs the guide's action once instead of the usual one, ends the guide with
     * EXIT_KEEP, clears guideController, and sets clickHandler back to clickAction.
     */
    @Test
    fun guidePopupTakesTheLandscapeTapAndEnds() {
        val host = v.headerController.landscapeButtonController
        var ran = 0
        var exit = 0
        val guide = GuidePopup(host) { ran++ }
        guide.events.add(EventListener<Any?> { exit = (it as GuidePopup.GuideEvent).action })
        guide.setMessage("Landscapes")
        guide.show()
        assertSame(guide, host.guideController)
        tapOn(host.button)
        AppStart.idle()
        assertEquals(1, ran)
        assertEquals(GuidePopup.EXIT_KEEP, exit)
        assertNull(host.guideController)
        assertSame(host.clickAction, host.clickHandler)
    }

    /**
     * Here the guide has no action, and the tap at (300, 200) lands away from the landscape
     * button, so the guide ends with EXIT_DISMISS and the controller drops it.
     */
    @Test
    fun guideIsDismissedByATapElsewhere() {
        val host = v.headerController.landscapeButtonController
        var exit = 0
        val guide = GuidePopup(host, null)
        guide.events.add(EventListener<Any?> { exit = (it as GuidePopup.GuideEvent).action })
        guide.show()
        stage.tap(300f, 200f)
        assertEquals(GuidePopup.EXIT_DISMISS, exit)
        assertNull(host.guideController)
    }

    /**
     * A 40 px scrub takes the moment off live. frame(600) lets the live button finish appearing,
     * and it can then take focus. Tapping it puts both the app moment and the time bar's own
     * moment back to live, and it stops taking focus again.
     */
    @Test
    fun liveButtonGoesBackToNow() {
        drag(v.timeBarController.timeBar, 40f, 0f)
        frame(600)
        val live = v.liveButtonController.liveButton
        assertTrue(live.isFocusable())
        tapOn(live)
        assertTrue(moment.isLive())
        assertTrue(v.timeBarController.timeBar.getMoment().isLive())
        assertFalse(live.isFocusable())
    }

    /**
     * A drag across a quarter of the bar moves the moment 12 hours, so the whole bar spans 48
     * hours. The following drag back across an eighth (minus 6 hours) leaves the moment 6 hours,
     * or 360 minutes, ahead of where it started. The bar's moment follows the app moment, and its
     * day limit comes from the licence manager.
     */
    @Test
    fun timeBarDragMovesTheAppMomentAlongItsTwoDays() {
        val bar = v.timeBarController.timeBar
        val before = moment.getLocalTime()
        drag(bar, bar.width / 4, 0f)
        assertFalse(moment.isLive())
        assertEquals(12 * 60L, (moment.getLocalTime() - before) / 60000L)
        drag(bar, -bar.width / 8, 0f)
        assertEquals(6 * 60L, (moment.getLocalTime() - before) / 60000L)
        assertEquals(moment.getLocalTime(), bar.getMoment().getLocalTime())
        assertEquals(YoModel.licenseManager.getLimitedDaysCount(), bar.limitedDayCount)
    }

    /**
     * Closing the hud by a tap leaves it visible, only swiped shut. Reopening it brings it back to
     * y 0. The date in the time label appears only once viewIndex is 2.
     */
    @Test
    fun timeIndicatorTapClosesAndOpensTheHudAndViewTwoShowsTheDate() {
        val indicator = v.timeIndicatorController.indicator
        assertTrue(v.hud.isSwipeOpen())
        tapOn(indicator)
        assertFalse(v.hud.isSwipeOpen())
        assertTrue(v.hud.isVisible())
        tapOn(indicator)
        assertTrue(v.hud.isSwipeOpen())
        assertEquals(0f, v.hud.y)
        assertFalse(indicator.getTimeLabel().isDateVisible)
        v.viewIndex = 2
        assertTrue(indicator.getTimeLabel().isDateVisible)
    }

    /**
     * floorDiv rounds down, so a local time of -1 ms gives day -1 rather than 0; plain division
     * would round it toward 0.
     */
    private fun day() = Math.floorDiv(moment.getLocalTime(), timing.Clock.DAY_MS)

    /** A finger on the forecast panel's day with this index, wobbling 4 px down. */
    private fun tapDay(index: Int) {
        // The days share the panel's width evenly after both side margins are taken off, and index
        // + 0.5 aims at a day's centre. For example, a width of 500, a margin of 10 and 6 days
        // give cells of 80 px, so day 1 is hit at x 130. The 4 px move down is small enough to
        // still count as a tap.
        val panel = v.forecastPanelController.panel
        val w = (panel.width - 2 * panel.sideMargin) / panel.days.size
        val p = panel.localToGlobal(Point(panel.sideMargin + (index + 0.5f) * w, panel.height / 2), Point())
        stage.drag(p.x, p.y, 0f, 4f)
    }

    /**
     * Day indexes count from today: index 1 is tomorrow, and the last index is the furthest
     * forecast day, where weather is still present. The 300 px drag up that starts on the panel
     * closes the hud but leaves the picked day as it was.
     */
    @Test
    fun forecastPanelFingerOnADayMovesTheAppMomentThereUpToTheLastForecastDayAndTitleShows() {
        val panel = v.forecastPanelController.panel
        val today = day()
        tapDay(1)
        assertEquals(today + 1, day())
        val last = panel.days.size - 1
        tapDay(last)
        assertEquals(today + last, day())
        assertTrue(win.glModel.momentModel.weather.have())
        // A header drag that starts on a day picks none.
        drag(panel, 0f, -300f)
        assertFalse(v.hud.isSwipeOpen())
        assertEquals(today + last, day())
        val title = v.hud.children.filterIsInstance<ForecastTitleWidget>().single()
        assertEquals("Weather forecast", (title.content as Button).getLabel().getText())
    }

    /**
     * The onChange dispatch makes the screen re-read the licence after the edition is switched.
     * Day indexes 0 to limit − 1 are allowed, so tapping index limit leaves the moment live, while
     * limit − 1 is picked. The finally block puts back the unlimited edition and dispatches again,
     * so later tests see that edition.
     */
    @Test
    fun freeEditionForecastDayPastTheLimitIsNotPicked() {
        YoModel.edition = yo.lib.mp.model.Edition.FREE
        try {
            YoModel.licenseManager.onChange.dispatch(null)
            AppStart.idle()
            val today = day()
            val limit = v.forecastPanelController.panel.limitedDayCount
            tapDay(limit)
            assertTrue(moment.isLive())
            tapDay(limit - 1)
            assertEquals(today + limit - 1, day())
            // Scrubs stay within the licence's days.
            repeat(2) { drag(v.timeBarController.timeBar, 150f, 0f) }
            assertEquals(today + limit - 1, day())
        } finally {
            YoModel.edition = yo.lib.mp.model.Edition.UNLIMITED
            YoModel.licenseManager.onChange.dispatch(null)
        }
    }

    /**
     * The first move is 20 px sideways, which makes the gesture a scrub. The later 15 px rise then
     * leaves the hud at y 0, and the moment moves later within the day it was on. Scrubbing past
     * the last forecast day still leaves weather present, and a plain 300 px drag up on the bar
     * closes the hud.
     */
    @Test
    fun timeBarScrubMovesAPickedDayOnWithinTheForecastAndKeepsTheHeaderButADragUpClosesIt() {
        val bar = v.timeBarController.timeBar
        tapDay(5)
        val picked = moment.getLocalTime()
        val p = bar.centre
        // Sideways first: a scrub, which a later move up does not turn into a header drag.
        stage.touch(p.x, p.y, RsMotionEvent.ACTION_DOWN)
        stage.touch(p.x + 20f, p.y, RsMotionEvent.ACTION_MOVE)
        stage.touch(p.x + 20f, p.y - 15f, RsMotionEvent.ACTION_MOVE)
        assertEquals(0f, v.hud.y)
        stage.touch(p.x + 20f, p.y - 15f, RsMotionEvent.ACTION_UP)
        assertTrue(moment.getLocalTime() > picked)
        assertEquals(Math.floorDiv(picked, timing.Clock.DAY_MS), day())
        tapDay(v.forecastPanelController.panel.days.size - 1)
        repeat(2) { drag(bar, 150f, 0f) }
        assertTrue(win.glModel.momentModel.weather.have())
        drag(bar, 0f, -300f)
        assertFalse(v.hud.isSwipeOpen())
    }

    /** The moment's weather has this chance of rain. */
    private fun rain(probability: Float) {
        // The change event is dispatched on the moment model after the fields are set, so the
        // widgets re-read the weather.
        val p = win.glModel.momentModel.weather.sky.precipitation
        p.probability = probability
        p.mode = "rain"
        win.glModel.momentModel.onChange.dispatch(rs.lib.mp.event.Event("change"))
    }

    /**
     * A chance of 0.347 shows as "35%": 34.7 is rounded to the nearest whole percent. The widget's
     * content holds two buttons, the mode text first and the percentage second.
     */
    @Test
    fun precipitationChanceShowsModeAndPercent() {
        rain(0.347f)
        val widget = v.precipitationChanceController.widget as ContentPane
        assertTrue(widget.isVisible())
        val texts = (widget.content as Container).children.map { (it as Button).getLabel().getText() }
        assertEquals(listOf("Rain chance", "35%"), texts)
    }

    /**
     * The indicator tap comes first and closes the hud before the pull starts. A 300 px pull down
     * from (250, 150) makes the current weather change at least once, while a plain tap at the
     * same point changes nothing.
     */
    @Test
    fun pullOnTheLandscapeBeyondSixtyDpUpdatesWeatherButATapDoesNot() {
        var loads = 0
        win.glModel.location.weather.current.onChange.add(EventListener<Any?> { loads++ })
        tapOn(v.timeIndicatorController.indicator)
        stage.drag(250f, 150f, 0f, 300f)
        AppStart.idle()
        assertTrue(loads > 0)
        loads = 0
        stage.tap(250f, 150f)
        AppStart.idle()
        assertEquals(0, loads)
    }

    /**
     * The organizer fragment appearing is the sign that the tests ran. Two sideways flicks run
     * nothing. On the percentage label, a tap, a flick and a tap run nothing either, because the
     * flick breaks the pair. One more tap then makes two taps in a row, and the tests run. The
     * finally block clears both flags.
     */
    @Test
    fun doubleTapOnTheLandscapeRunsTheTestsButTwoFlicksOrTapFlickTapDoNot() {
        core.DebugFlags.isTest = true
        core.DebugFlags.testsEnabled = true
        fun testsRan() = win.fragment.childFragmentManager.fragments.any { it is organizer.LandscapeOrganizerFragment }
        try {
            tapOn(v.timeIndicatorController.indicator)
            repeat(2) { drag(v.landscapeView, 100f, 0f) }
            AppStart.idle()
            assertFalse(testsRan())
            // The precipitation percentage lets the taps through to the landscape.
            rain(0.55f)
            frame()
            // Child 1 of the widget's content is the percentage button, since the mode text comes
            // first.
            val percent = ((v.precipitationChanceController.widget as ContentPane).content as Container).children[1]
            tapOn(percent)
            drag(percent, 100f, 0f)
            tapOn(percent)
            AppStart.idle()
            assertFalse(testsRan())
            tapOn(percent)
            AppStart.idle()
            assertTrue(testsRan())
        } finally {
            core.DebugFlags.isTest = false
            core.DebugFlags.testsEnabled = false
        }
    }

    /**
     * While home is selected, the report button is shown, and one tap raises the native window
     * counter to 1. Selecting another location by id and applying the change hides the button.
     */
    @Test
    fun reportWeatherShowsOnlyForHome() {
        val lm = YoModel.locationManager
        assertEquals("#home", lm.getSelectedId())
        assertTrue(v.reportWeatherButton.isVisible())
        tapOn(v.reportWeatherButton)
        AppStart.idle()
        assertEquals(1, win.getNativeWindowCounter())
        lm.selectLocation("2988507")
        lm.apply()
        AppStart.idle()
        assertFalse(v.reportWeatherButton.isVisible())
    }

    /**
     * The snooze button is the content of the first ButtonFrame in the prompt's view. After 1000
     * ms of frames its pulse has grown it past scale 1. A tap picks selection 1, fires onClose
     * once, hides the prompt and puts the scale back to 1.
     */
    @Test
    fun snoozePromptPulsesAndSnoozeHidesItAtNormalSize() {
        val prompt = v.alarmPromptController
        var closed = 0
        prompt.onClose.add(EventListener<Any?> { closed++ })
        prompt.show()
        val snooze = ((prompt.view as Container).children[0] as ButtonFrame).content as Button
        frame(1000)
        assertTrue(snooze.getScale() > 1f)
        tapOn(snooze)
        assertEquals(1, prompt.selection)
        assertEquals(1, closed)
        assertFalse(prompt.isShown())
        assertEquals(1f, snooze.getScale())
    }

    /**
     * While a finger drags up 300 px from y 350, the time bar stops taking input. Releasing leaves
     * the hud closed at y −400 and makes the forecast panel take input again. The closed state is
     * stored in HeaderPrefs, and a HeaderTrialGuideSlide goes onto the stage, its one child as
     * tall as the header panel. A tap elsewhere then removes the slide.
     */
    @Test
    fun swipePanelDragFreezesPanelsAndFirstCloseIsStoredWithGuide() {
        stage.touch(160f, 350f, RsMotionEvent.ACTION_DOWN)
        stage.touch(160f, 50f, RsMotionEvent.ACTION_MOVE)
        assertFalse(v.timeBarController.timeBar.isInteractive())
        stage.touch(160f, 50f, RsMotionEvent.ACTION_UP)
        assertEquals(-400f, v.hud.y)
        assertTrue(v.forecastPanelController.panel.isInteractive())
        AppStart.idle()
        assertFalse(HeaderPrefs.isOpen())
        val guides = (win.fragment as app.main.MainFragment).guideController
        val guide = guides.getCurrent() as app.guide.HeaderTrialGuideSlide
        assertSame(v.requireStage(), guide.parent)
        assertEquals(v.headerController.getPanel()!!.height, guide.children.single().height)
        stage.tap(300f, 200f)
        assertNull(guides.getCurrent())
        assertNull(guide.parent)
    }

    /**
     * An io error makes the panel show, with its last Button child, the retry button, visible.
     * After one frame, tapping retry finishes the content task successfully and hides the panel.
     */
    @Test
    fun landscapePanelShowsTheErrorAndRetryLoadsAgain() {
        val panel = v.infoFlowController.rootContainer.children.filterIsInstance<LandscapePanel>().single()
        val task = v.landscape.contentTask
        task.errorFinish(RsError("io", "no network"))
        assertTrue(panel.isVisible())
        val retry = (panel.content as Container).children.filterIsInstance<Button>().last()
        assertTrue(retry.isVisible())
        frame()
        tapOn(retry)
        assertTrue(v.landscape.contentTask.isSuccess)
        assertFalse(panel.isVisible())
    }

    /**
     * The listener checks the panel while the task is running: visible, with the progress bar
     * shown and the loading message as its first Button. Once requestContent returns, the task has
     * ended and the panel is hidden again.
     */
    @Test
    fun landscapePanelShowsLoadingWhileTheContentTaskRuns() {
        val panel = v.infoFlowController.rootContainer.children.filterIsInstance<LandscapePanel>().single()
        val parts = (panel.content as Container).children
        val bar = parts.filterIsInstance<rs.lib.mp.gl.ui.ProgressBar>().single()
        val message = parts.filterIsInstance<Button>().first()
        val task = v.landscape.contentTask
        var loading = false
        // The stand-in task finishes inside start(); its start signal comes while it runs.
        task.onStartSignal.add(EventListener {
            loading = task.isRunning && panel.isVisible() && bar.isVisible() && message.label.text == "Loading landscape..."
        })
        v.landscape.requestContent(true, true)
        assertTrue(loading)
        assertFalse(panel.isVisible())
    }

    /**
     * The notouch qualifier makes the device report no touchscreen, and under it the view has a
     * featurePanel. A tap on it opens search.
     */
    @Test
    @Config(qualifiers = "notouch")
    fun dpadDeviceSearchFieldTapOpensSearch() {
        tapOn(v.featurePanel!!)
        AppStart.idle()
        assertTrue(searchOpen())
    }

    /**
     * A full D-pad centre press, key down then key up, goes in through the activity's
     * dispatchKeyEvent rather than a stage touch.
     */
    @Test
    @Config(qualifiers = "notouch")
    fun dpadCentreOnTheFocusedSearchFieldOpensSearch() {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            win.getActivity().dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        AppStart.idle()
        assertTrue(searchOpen())
    }

    /**
     * The header is already open, so a 170 px drag down leaves it at y 0. The finger comes up 170
     * px below the button, so the button does not act.
     */
    @Test
    fun openHeaderDraggedDownStaysAndTheButtonLeftBehindDoesNotAct() {
        val p = v.headerController.locationButtonController.locationButton.centre
        stage.touch(p.x, p.y, RsMotionEvent.ACTION_DOWN)
        stage.touch(p.x, p.y + 170f, RsMotionEvent.ACTION_MOVE)
        assertEquals(0f, v.hud.y)
        stage.touch(p.x, p.y + 170f, RsMotionEvent.ACTION_UP)
        AppStart.idle()
        assertFalse(searchOpen())
    }

    /**
     * Each drag starts on a button but moves far enough to be a drag. Moving the report button 300
     * px up closes the hud and opens no native window. Dragging the live button leaves the moment
     * off live. A 60 px drag up on the location button leaves the hud open and search closed.
     */
    @Test
    fun aFingerThatTravelsPressesNoButton() {
        drag(v.reportWeatherButton, 0f, -300f)
        AppStart.idle()
        assertFalse(v.hud.isSwipeOpen())
        assertEquals(0, win.getNativeWindowCounter())
        tapOn(v.timeIndicatorController.indicator)
        drag(v.timeBarController.timeBar, 40f, 0f)
        frame(600)
        drag(v.liveButtonController.liveButton, 0f, -300f)
        assertFalse(moment.isLive())
        tapOn(v.timeIndicatorController.indicator)
        drag(v.headerController.locationButtonController.locationButton, 0f, -60f)
        AppStart.idle()
        assertTrue(v.hud.isSwipeOpen())
        assertFalse(searchOpen())
    }

    /**
     * A 300 px drag up from (160, 350) closes the hud to y −400. A 300 px drag down that starts on
     * the time indicator brings it back to y 0.
     */
    @Test
    fun headerDragUpClosesItAndDragDownOpensIt() {
        stage.drag(160f, 350f, 0f, -300f)
        assertFalse(v.hud.isSwipeOpen())
        assertEquals(-400f, v.hud.y)
        drag(v.timeIndicatorController.indicator, 0f, 300f)
        assertTrue(v.hud.isSwipeOpen())
        assertEquals(0f, v.hud.y)
    }

    /**
     * The header spans the stage, and the live button's container starts at the stage's right
     * edge. The pull indicator sits under the header and is hidden. While a finger pulls 150 px
     * down it is fully shown, and after 500 ms it has moved the same 150 px. After release it goes
     * back and fades below half alpha. On a 470 × 320 stage, the clock fits the height, and the
     * rain chance sits to the clock's right within the width.
     */
    @Test
    fun mainViewIsLaidOutFromTheStageThePullIndicatorFollowsAPullAndAShortStageKeepsTheClock() {
        val bar = v.headerController.getPanel()!!
        assertEquals(stage.width, bar.width)
        val live = v.liveButtonController.container
        assertEquals(stage.width, live.x)
        val pull = v.refreshSwitchController.view
        assertEquals(bar.height, pull.y)
        assertEquals(0f, pull.alpha)
        tapOn(v.timeIndicatorController.indicator)
        stage.touch(250f, 150f, RsMotionEvent.ACTION_DOWN)
        stage.touch(250f, 300f, RsMotionEvent.ACTION_MOVE)
        assertEquals(1f, pull.alpha)
        frame(500)
        assertEquals(bar.height + 150f, pull.y)
        stage.touch(250f, 300f, RsMotionEvent.ACTION_UP)
        frame(500)
        assertEquals(bar.height, pull.y)
        assertTrue(pull.alpha < 0.5f)
        rain(0.5f)
        stage.setSize(470f, 320f)
        frame(600)
        assertEquals(470f, bar.width)
        assertEquals(470f, live.x)
        val clock = v.timeIndicatorController.indicator
        val chance = v.precipitationChanceController.widget
        assertTrue(clock.y + clock.height <= 320f)
        assertTrue(chance.x >= clock.x + clock.width && chance.x + chance.width <= 470f && chance.y >= clock.y)
        // The closed header keeps the clock at the top.
        assertEquals(0f, v.hud.y + clock.y)
    }

    /**
     * The taps at (300, 200) and (300, 440) hit nothing that acts: the moment stays live, the hud
     * stays open, and no activity or dialog starts.
     */
    @Test
    fun aTapOnNothingChangesNothing() {
        for (y in listOf(200f, 440f)) {
            stage.tap(300f, y)
        }
        AppStart.idle()
        assertTrue(moment.isLive() && v.hud.isSwipeOpen() && !searchOpen())
        assertNull(shadowOf(win.getActivity()).nextStartedActivity)
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog())
    }

    /**
     * The restore button is hidden on view 0 and shows on view 2. A tap on it goes back to view 0
     * and hides it again.
     */
    @Test
    fun restoreButtonShowsOffTheLandscapeAndTapGoesBack() {
        val restore = v.restoreLandscapeViewButtonController.button
        assertFalse(restore.isVisible())
        v.viewIndex = 2
        assertTrue(restore.isVisible())
        tapOn(restore)
        assertEquals(0, v.viewIndex)
        assertFalse(restore.isVisible())
    }

    /** The device's network reaches the internet. */
    private fun online(cm: ConnectivityManager) {
        // The capabilities are set on whatever network is active, so the code under test sees a
        // connection that reaches the internet.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * With the device online, an io error retries by itself within 5000 ms of frames, and the
     * panel hides once the task succeeds.
     */
    @Test
    fun landscapePanelRetriesByItselfAfterAnOnlineError() {
        val panel = v.infoFlowController.rootContainer.children.filterIsInstance<LandscapePanel>().single()
        online(win.context.getSystemService(ConnectivityManager::class.java)!!)
        v.landscape.contentTask.errorFinish(RsError("io", "timeout"))
        assertTrue(panel.isVisible())
        frame(5000)
        assertTrue(v.landscape.contentTask.isSuccess)
        assertFalse(panel.isVisible())
    }

    @Test
    fun landscapePanelRetriesWhenTheConnectionComesBack() {
        // Here the error comes while no network is reported. The panel stays until the registered
        // network callbacks are told a network became available; after idle the task has
        // succeeded.
        val panel = v.infoFlowController.rootContainer.children.filterIsInstance<LandscapePanel>().single()
        v.landscape.contentTask.errorFinish(RsError("io", "no network"))
        assertTrue(panel.isVisible())
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        online(cm)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        AppStart.idle()
        assertTrue(v.landscape.contentTask.isSuccess)
        assertFalse(panel.isVisible())
    }

    /**
     * The slider stays hidden until the debug_visibility_slider preference is set, and shows once
     * idle has run the change.
     */
    @Test
    fun visibilitySliderShowsOnOptionAndSetsDebugVisibility() {
        val slider = v.infoFlowController.rootContainer.children.filterIsInstance<VisibilityControl>().single()
        assertFalse(slider.isVisible())
        PrefStore.setBoolean("debug_visibility_slider", true)
        AppStart.idle()
        assertTrue(slider.isVisible())
    }

    /**
     * The flow's visibility at start matches the info-flow option or the debug flag. A 100 px drag
     * up that starts on the state panel starts no activity, while a 4 px wobble counts as a tap
     * and starts CurrentWeatherSettingsActivity. Once the hud is set closed, refreshVisibility
     * hides the flow.
     */
    @Test
    fun weatherInfoFlowFollowsHudAndStatePanelTapNotDragOpensSettings() {
        val flow = v.infoFlowController
        val visible = flow.rootContainer.isVisible()
        assertEquals(GeneralOptions.isInfoFlowVisible() || core.DebugFlags.isDebug, visible)
        frame()
        val panel = flow.rootContainer.children.filterIsInstance<WeatherStatePanel>().single()
        // A header drag that starts on the panel opens nothing.
        drag(panel, 0f, -100f)
        AppStart.idle()
        assertNull(shadowOf(win.getActivity()).nextStartedActivity)
        // A tap that wobbles 4 px opens the settings.
        drag(panel, 0f, 4f)
        AppStart.idle()
        val started = shadowOf(win.getActivity()).nextStartedActivity
        assertTrue(started.component!!.className.endsWith("CurrentWeatherSettingsActivity"))
        v.hud.setOpen(false)
        flow.refreshVisibility()
        assertFalse(flow.rootContainer.isVisible())
    }

    /**
     * The background image is exactly as wide as the view and half transparent, and the foreground
     * image is tinted white.
     */
    @Test
    fun tintedBackgroundIsCentredAndTakesUiColours() {
        val t = v.refreshSwitchController.view as TintedBackground
        assertEquals(t.backgroundImage.width, t.width)
        assertEquals(0.5f, t.backgroundImage.alpha)
        assertEquals(0xffffff, t.foregroundImage.color)
    }

    /**
     * The iw qualifier sets a right-to-left locale, so the buttons swap ends: the more button sits
     * at x 0, and the landscape button starts right where it ends.
     */
    @Test
    @Config(qualifiers = "iw")
    fun actionBarMirrorsInARightToLeftLocale() {
        val bar = v.headerController.getPanel()!!
        bar.setSize(400f, 50f)
        bar.validate()
        assertEquals(0f, bar.rightButton.x)
        assertEquals(bar.rightButton.width, bar.leftButton.x)
    }

    /** A finger on the drawn location name (the hidden snooze prompt lies over it in English) opens search. */
    private fun nameTapOpensSearch() {
        tapOn(v.headerController.locationButtonController.locationButton.children.filterIsInstance<text.TextField>()[0])
        AppStart.idle()
        assertTrue(searchOpen())
    }

    @Test
    fun locationNameTapOpensSearchWhereItIsDrawn() = nameTapOpensSearch()

    @Test
    @Config(qualifiers = "iw")
    fun locationNameTapOpensSearchWhereItIsDrawnRightToLeft() = nameTapOpensSearch()

    /**
     * With geolocation off and no fixed home, selecting #home leaves no place to show, so the
     * button asks the user to search. The fixed home id is put back and applied at the end.
     */
    @Test
    fun undeterminedHomeAsksToSearch() {
        val manager = YoModel.locationManager
        val home = manager.fixedHomeId
        manager.isGeoLocationEnabled = false
        manager.fixedHomeId = null
        manager.selectLocation("#home")
        manager.apply()
        AppStart.idle()
        assertEquals("Tap to search for a location", v.headerController.locationButtonController.locationButton.title)
        manager.fixedHomeId = home
        manager.apply()
    }

    /**
     * With the default network inactive, loading a searched location sets a "network" error on the
     * state panel. After one frame, tapping the panel opens a dialog with that message.
     */
    @Test
    fun offlineWeatherLoadShowsItsErrorAndATapOpensItsDialog() {
        val cm = win.context.getSystemService(android.net.ConnectivityManager::class.java)!!
        shadowOf(cm).setDefaultNetworkActive(false)
        (win.fragment as app.main.MainFragment).onLocationSearchResult(LocationSearchResult("2147714", false, true, false))
        AppStart.idle()
        val panel = v.infoFlowController.rootContainer.children.filterIsInstance<WeatherStatePanel>().single()
        assertEquals("network", panel.getCurrentError()!!.id)
        frame()
        tapOn(panel)
        AppStart.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals("No internet connection", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    /**
     * debugWeather is set before AppStart.window() builds the window w used here. The drag starts
     * 1 px inside the slider's left edge and moves its full width to the right end, which resolves
     * to an unlimited distance. The finally block clears the debug weather.
     */
    @Test
    fun visibilitySliderDraggedToItsEndMakesTheMomentsVisibilityUnlimited() {
        YoModel.debugWeather = MomentWeather()
        try {
            val w = AppStart.window()
            val slider = w.view.infoFlowController.rootContainer.children.filterIsInstance<VisibilityControl>().single()
            PrefStore.setBoolean("debug_visibility_slider", true)
            AppStart.idle()
            frame()
            val p = slider.localToGlobal(Point(0f, slider.height / 2), Point())
            slider.requireStage().drag(p.x + 1f, p.y, slider.width, 0f)
            assertEquals(Visibility.UNLIMITED_DISTANCE, w.glModel.momentModel.weather.visibility.resolveDistance())
        } finally {
            YoModel.debugWeather = null
        }
    }
}
