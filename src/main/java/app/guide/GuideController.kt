package app.guide

import app.header.GuidePopup
import app.main.MainFragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Stage

/**
 * Shows the main screen's guides (slides, pages, scripts), one at a time, on the window until
 * they end: the new-landscapes guide is a [GuidePopup] on the landscape button, which ends by
 * its own exits; the others are added to the stage and end at the next touch.
 */
class GuideController(private val fragment: MainFragment) {
    private var current: Any? = null
    private var pending: Any? = null
    private var started = false
    private var disposed = false
    private var popup: GuidePopup? = null
    private var stage: Stage? = null

    private val touchListener = EventListener<InteractionEvent> { e ->
        if (e.action == RsMotionEvent.ACTION_UP) close()
    }

    /** The guide on screen, or null. */
    fun getCurrent(): Any? = current

    /** Shows [guide] now, or, while the app is not ready, once the controller has started. */
    fun show(guide: Any) {
        if (disposed) return
        if (!started && !fragment.isAppReady()) {
            pending = guide
            return
        }
        close()
        current = guide
        put(guide, true)
    }

    /** Puts [guide] on the window; before the landscape view is built it waits behind the GL side's readiness. */
    private fun put(guide: Any, wait: Boolean) {
        if (disposed || current !== guide) return
        val view = fragment.win.engine?.getLandscapeView()
        if (view == null) {
            if (wait) fragment.win.glThreadController.postFunction { put(guide, false) }
            return
        }
        if (guide is NewLandscapesGuide) {
            val p = GuidePopup(view.headerController.landscapeButtonController, null)
            p.setMessage(guide.message)
            p.events.add(EventListener<Any?> {
                if (popup !== p) return@EventListener
                popup = null
                current = null
            })
            popup = p
            p.show()
        } else if (guide is DisplayObject) {
            val s = view.requireStage()
            s.addChild(guide)
            s.getInteractionManager().getOnTouch().add(touchListener)
            stage = s
        }
    }

    fun showPage(page: Any) = show(page)

    fun runScript(script: Any) = show(script)

    /** Ends the current guide and takes it off the window. */
    fun close() {
        val guide = current
        current = null
        popup?.let {
            popup = null
            it.dismiss()
        }
        stage?.let {
            stage = null
            it.getInteractionManager().getOnTouch().remove(touchListener)
            if (guide is DisplayObject) it.removeChild(guide)
        }
    }

    fun start() {
        started = true
        val guide = pending ?: return
        pending = null
        show(guide)
    }

    fun dispose() {
        disposed = true
        current = null
        pending = null
    }
}
