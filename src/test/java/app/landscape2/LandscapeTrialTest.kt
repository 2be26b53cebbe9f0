/*
 * Tests the main landscape view in a started window: the premium trial counter run by its
 * landscape controller, the hero text bubble and the heart-bar sparks. Before each test the cached
 * prefs are dropped and AppStart.window() builds a new window, whose view is kept in v; the prefs
 * are dropped again after. Trial tests load a premium manifest, set its counter, timestamp and
 * rewarded flag, call checkLandscapeTrial, and read back the counter and the guide controller's
 * current script. Animation tests step the main looper with idleFor, and the hero text also needs
 * real elapsed time.
 */
package app.landscape2

import app.AppStart
import app.header.LandscapeView
import app.view
import app.main.MainFragment
import app.main.MainWindow
import app.main.endAppProcess
import app.guide.LandscapeTrialScript
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import timing.Clock
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifestLoadTask
import yo.lib.mp.model.landscape.LandscapeServer

/** The jobs on the main landscape view: the premium trial, the hero text and the sparks. */
@RunWith(RobolectricTestRunner::class)
class LandscapeTrialTest {
    /**
     * Both set in start(), so every test works on a new window and its view.
     */
    private lateinit var win: MainWindow
    private lateinit var v: LandscapeView

    @Before
    fun start() {
        endAppProcess()
        win = AppStart.window()
        v = win.view
    }

    @After
    fun end() = endAppProcess()

    /**
     * Read through the window's fragment on each access.
     */
    private val guide get() = (win.fragment as MainFragment).guideController

    @Test
    fun premiumTrialCountsADayAndOpeningTheLandscapeOffersTheFullVersionUnlessRewarded() {
        val id = LandscapeServer.url + "/l/2455"
        LandscapeManifestLoadTask(id).start()
        val info = LandscapeInfoCollection.get(id)!!
        assertTrue(info.isPremium())
        info.setTrialDaysCounter(3)
        // 25 * 3600000 ms is 25 hours, one hour past a full day, so the next check falls on a new
        // day.
        info.setTrialTimestamp(Clock.now() - 25 * 3600000L)
        info.setRewardedTrial(true)
        // Stores the counter, timestamp and rewarded flag before the controller reads them.
        info.apply()
        // The unlimited edition never counts a trial.
        v.landscapeController.checkLandscapeTrial(id)
        assertEquals(3, info.getTrialDaysCounter())
        assertNull(guide.getCurrent())

        YoModel.edition = Edition.FREE
        // Under the free edition the same check takes one day, 3 becomes 2.
        v.landscapeController.checkLandscapeTrial(id)
        assertEquals(2, info.getTrialDaysCounter())
        // A rewarded trial with days left counts down without the offer.
        assertNull(guide.getCurrent())
        // Within the same day nothing is taken.
        v.landscapeController.checkLandscapeTrial(id)
        assertEquals(2, info.getTrialDaysCounter())

        info.setRewardedTrial(false)
        // Without the reward and again 25 hours back, opening the landscape runs the check: 2
        // becomes 1 and the trial offer is shown.
        info.setTrialTimestamp(Clock.now() - 25 * 3600000L)
        win.openLandscape(id, false)
        AppStart.idle()
        assertEquals(id, v.landscape.id)
        assertEquals(1, info.getTrialDaysCounter())
        val script = guide.getCurrent() as LandscapeTrialScript
        assertEquals(id, script.landscapeId)
        // The trial script is attached to the stage and its single child is as wide as the stage.
        assertSame(v.requireStage(), script.parent)
        assertEquals(v.requireStage().width, script.children.single().width)
        // openLandscape set this landscape on the location; clearing it keeps it from being
        // selected in later tests.
        win.glModel.location.info!!.setLandscapeId(null)
    }

    @Test
    fun ungrantedTrialIsLeftAloneAndANegativeCounterEndsIt() {
        YoModel.edition = Edition.FREE
        val id = LandscapeServer.url + "/l/2455"
        LandscapeManifestLoadTask(id).start()
        val info = LandscapeInfoCollection.get(id)!!
        // A counter of 0 with a zero timestamp must be left alone: the timestamp stays unset and
        // no guide is shown.
        info.setTrialDaysCounter(0)
        info.setTrialTimestamp(0L)
        v.landscapeController.checkLandscapeTrial(id)
        assertTrue(Clock.isUnset(info.getTrialTimestamp()))
        assertNull(guide.getCurrent())

        // A counter of -1 is raised to 0, a timestamp is set and the trial script becomes current.
        info.setTrialDaysCounter(-1)
        v.landscapeController.checkLandscapeTrial(id)
        assertEquals(0, info.getTrialDaysCounter())
        assertFalse(Clock.isUnset(info.getTrialTimestamp()))
        assertTrue(guide.getCurrent() is LandscapeTrialScript)
    }

    @Test
    fun heroTextFadesInAndOutThenLeavesTheView() {
        // showBubble must make the view busy and add a TextField named "hero" with the given text.
        v.showBubble("Hello")
        assertTrue(v.isBusy)
        val text = v.children.filterIsInstance<text.TextField>().single { it.name == "hero" }
        assertEquals("Hello", text.getText())
        val looper = shadowOf(Looper.getMainLooper())
        // After 400 ms of looper time the text must be visible and partly faded in.
        looper.idleFor(Duration.ofMillis(400))
        assertTrue(text.isVisible())
        assertTrue(text.alpha > 0f)
        // The animation runs on the wall clock.
        Thread.sleep(4000)
        // After the real wait, 100 ms of looper time lets the ending run, which removes the text
        // and clears the busy state.
        looper.idleFor(Duration.ofMillis(100))
        assertFalse(v.children.contains(text))
        assertFalse(v.isBusy)
    }

    @Test
    fun sparksSpawnFadeAndEndWithTheirLife() {
        val sparks = v.createHeartBar()
        // Adding the bar to the view gives it a parent it can later leave.
        v.addChild(sparks)
        sparks.start()
        // One spark exists right after start; six more follow within 1400 ms of looper time.
        assertEquals(1, sparks.children.size)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(1400))
        assertEquals(7, sparks.children.size)
        val spark = sparks.children[0]
        // Alpha must be above zero and not above the bar's maxAlpha.
        assertTrue(spark.alpha > 0f && spark.alpha <= sparks.maxAlpha)
        looper.idleFor(Duration.ofMillis(6000))
        // After 6000 ms more the bar has taken itself off its parent.
        assertSame(null, sparks.parent)
    }
}
