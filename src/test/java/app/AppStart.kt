package app

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.header.LandscapeView
import app.main.MainFragment
import app.main.MainWindow
import gl.GlStage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Stage
import yo.activity.MainActivity

/** Starts the main screen as the host does and runs the main looper until it is idle. */
object AppStart {
    fun start(intent: Intent? = null): ActivityController<MainActivity> {
        val c = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return c
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun fragment(c: ActivityController<MainActivity>): MainFragment =
        c.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()

    /** The started main screen's window, with the header built. */
    fun window(): MainWindow = fragment(start()).win
}

/** The window's header and landscape view. */
val MainWindow.view: LandscapeView get() = engine!!.getLandscapeView()!!

/** A finger at the stage point (down, move or up): a MotionEvent on the stage's GL surface view. */
fun Stage.touch(x: Float, y: Float, action: Int) {
    val e = MotionEvent.obtain(0L, SystemClock.uptimeMillis(), action, x, y, 0)
    (this as GlStage).getGlView().dispatchTouchEvent(e)
    e.recycle()
}

/** A finger goes down at the stage point, moves by (dx, dy) and comes up there. */
fun Stage.drag(x: Float, y: Float, dx: Float, dy: Float) {
    touch(x, y, RsMotionEvent.ACTION_DOWN)
    touch(x + dx, y + dy, RsMotionEvent.ACTION_MOVE)
    touch(x + dx, y + dy, RsMotionEvent.ACTION_UP)
}

/** The middle of the object, on the stage. */
val DisplayObject.centre: Point get() = localToGlobal(Point(width / 2, height / 2), Point())

/** A finger goes down at the stage point and comes up there. */
fun Stage.tap(x: Float, y: Float) {
    touch(x, y, RsMotionEvent.ACTION_DOWN)
    touch(x, y, RsMotionEvent.ACTION_UP)
}

/** A finger goes down in the middle of the object and comes up there. */
fun tapOn(o: DisplayObject) = o.requireStage().tap(o.centre.x, o.centre.y)

/** A finger goes down in the middle of the object, moves by (dx, dy) and comes up there. */
fun drag(o: DisplayObject, dx: Float, dy: Float) = o.requireStage().drag(o.centre.x, o.centre.y, dx, dy)
