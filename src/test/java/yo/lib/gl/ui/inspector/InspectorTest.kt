/*
 * Tests an inspector subclass built on the started app's main window moment. The first test runs
 * it alone: the child order after init, the text alpha and colour once it is on a stage, scheme
 * events while attached and after removal, and crumb bar toggling. The second test uses the real
 * window, where drags on the time indicator move the inspector folder. It reports four configured
 * processors through ShadowOs and resets the value in finally, because the test runs as a high-end
 * device and later tests share the process.
 */
package yo.lib.gl.ui.inspector

import text.TemperatureText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.system.OsConstants
import org.robolectric.shadows.ShadowOs
import rs.lib.mp.pixi.RsMotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Stage
import rs.lib.mp.thread.ThreadController
import app.AppStart
import app.centre
import app.drag
import app.touch
import app.view
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import yo.lib.gl.ui.TimeLabel

/** The inspector's display tree, colour scheme and crumb bar, on the main window's moment. */
@RunWith(RobolectricTestRunner::class)
class InspectorTest {
    /**
     * Supplies the temperature text, time label and scheme hook the inspector asks its subclass
     * for, and counts scheme changes so the test can see when the stage's scheme event reaches it.
     */
    private class PageInspector(momentModel: yo.lib.mp.model.location.moment.MomentModel) : Inspector(momentModel) {
        var schemeChanges = 0
        override fun doGetTemperatureTxt(): TemperatureText = TemperatureText()
        override fun doGetTimeLabel(): TimeLabel = TimeLabel(momentModel.moment)
        override fun doSchemeChange() {
            schemeChanges++
        }
    }

    @Test
    fun buildsTreeFollowsSchemeAndTogglesCrumbBar() {
        // The moment model comes from the started app's main window, so the time label follows
        // that window's moment.
        val inspector = PageInspector(AppStart.fragment(AppStart.start()).win.glModel.momentModel)
        val skin = Container()
        inspector.skin = skin
        inspector.init()
        // After init the skin comes first, then a container named "container", then the crumb bar.
        assertEquals(listOf(skin, inspector.children[1], inspector.crumbBar), inspector.children)
        assertEquals("container", inspector.children[1].name)
        // Text alpha stays 0 until the inspector is on a stage; adding it to one raises alpha to 1
        // and sets white text.
        assertEquals(0f, inspector.textAlpha)

        val stage = Stage(ThreadController.main)
        stage.addChild(inspector)
        assertEquals(1f, inspector.textAlpha)
        assertEquals(0xffffff, inspector.textColor)
        // While the inspector is attached, one scheme event leads to one doSchemeChange call.
        stage.uiManager.schemeEvent.dispatch(null)
        assertEquals(1, inspector.schemeChanges)

        // Hiding the crumb bar removes it from the children; showing it again puts it back at the
        // end.
        inspector.isCrumbBarVisible = false
        assertFalse(inspector.children.contains(inspector.crumbBar))
        inspector.isCrumbBarVisible = true
        assertEquals(inspector.crumbBar, inspector.children.last())

        // Once the inspector is off the stage the scheme event no longer reaches it, so the count
        // stays at 1.
        stage.removeChild(inspector)
        stage.uiManager.schemeEvent.dispatch(null)
        assertEquals(1, inspector.schemeChanges)
        inspector.dispose()
    }

    @Test
    fun draggingTheHeaderDownOpensTheFolderOnAHighEndDeviceAndDraggingBackClosesIt() {
        ShadowOs.setSysconfValue(OsConstants._SC_NPROCESSORS_CONF, 4)
        try {
            val v = AppStart.window().view
            val stage = v.requireStage()
            val inspector = v.inspectorFolderController.folder.inspector
            val indicator = v.timeIndicatorController.indicator
            // Drags the indicator up first, so the header swipe starts closed.
            drag(indicator, 0f, -300f)
            assertFalse(v.hud.isSwipeOpen())
            val p = indicator.centre
            // Moving 300 down from the indicator centre takes the folder past half open; moving
            // back to the start before lifting leaves the inspector detached.
            stage.touch(p.x, p.y, RsMotionEvent.ACTION_DOWN)
            stage.touch(p.x, p.y + 300f, RsMotionEvent.ACTION_MOVE)
            assertTrue(v.inspectorFolderController.phase > 0.5f)
            stage.touch(p.x, p.y, RsMotionEvent.ACTION_MOVE)
            stage.touch(p.x, p.y, RsMotionEvent.ACTION_UP)
            assertNull(inspector.parent)
            // A finished downward drag opens the header swipe and puts the inspector under the
            // window view.
            drag(indicator, 0f, 300f)
            assertTrue(v.hud.isSwipeOpen())
            assertSame(v, inspector.parent)
            // Closing the header by finger closes the folder with it.
            drag(indicator, 0f, -300f)
            assertEquals(0f, v.inspectorFolderController.phase)
            assertNull(inspector.parent)
        } finally {
            ShadowOs.setSysconfValue(OsConstants._SC_NPROCESSORS_CONF, -1)
        }
    }
}
