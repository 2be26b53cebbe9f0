/*
 * Shows a text field that fades in, grows and fades out over a set time, driven by a 16 ms Timer.
 * The constructor builds the hidden view and adds it to the container at once. start() fixes
 * color, alpha and pivot, hooks the tick listener and records the start time. Each tick turns
 * elapsed time into progress from 0 to 1 and fires completedEvent once past 0.4. Past 1 it calls
 * dispose(), which unhooks the listener, removes the view and fires disposedEvent.
 */
package app.landscape2

import text.TextField
import text.TextFieldFactory
import clock.Timer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.Theme
import rs.lib.mp.pixi.Container

class HeroTextAnimation(theme: Theme, container: Container) {
    private val container: Container
    private var startTime: Long = 0
    private var duration: Long = 1000
    private var frameTime: Long = 0
    private var progress = 0f
    var x = 200f
    var y = 200f
    val view: TextField
    private var completed = false
    val disposedEvent = Signal<Any>()
    val completedEvent = Signal<Any>()
    private var color = 0xFFFFFF
    var alpha = 1f
    private val ticker = Timer(16)
    private var scaleStart = 1f
    private var scaleEnd = 2f
    private var align = alignCenter

    private val tickListener: EventListener<Event>

    init {
        this.container = container
        val style = theme.getFontStyle()
        view = TextFieldFactory.create(style)
        view.setInteractive(false)
        view.name = "hero"
        view.renderMode = 1
        view.setVisible(false)
        view.setFiltering(4)
        view.setText("This is a test")
        container.addChild(view)
        // The view stays hidden until the first tick. When progress passes 1 it is clamped and
        // dispose() runs, but the rest of that tick still draws a final frame at alpha 0.
        tickListener = object : EventListener<Event> {
            public override fun onEvent(event: Event?) {
                view.setVisible(true)
                val time = System.currentTimeMillis()
                frameTime = time
                progress = (time - startTime) / duration.toFloat()
                if (progress > 1) {
                    progress = 1f
                    dispose()
                }
                // Fade in during the first 20% of the run, fade out after 40%
                var alpha = 1f
                if (progress < 0.2f) {
                    // At progress 0.1 this gives 1 - (0.2 - 0.1)/0.2 = 0.5.
                    alpha = 1 - (0.2f - progress) / 0.2f
                } else if (progress > 0.4f) {
                    // The completed flag makes completedEvent fire only once per start().
                    if (!completed) {
                        completed = true
                        completedEvent.dispatch(null)
                    }
                    // Fades over the remaining 60%: progress 0.7 gives 1 - 0.3/0.6 = 0.5. Between
                    // 0.2 and 0.4 alpha stays at 1.
                    alpha = 1 - (progress - 0.4f) / (1 - 0.4f)
                }
                alpha = Math.max(0.0f, Math.min(1.0f, alpha))
                view.setAlpha(alpha * this@HeroTextAnimation.alpha)
                val x = x
                val y = y
                // Scale runs linearly from 0.35·scaleStart to 0.35·scaleEnd. With the defaults 1
                // and 2, progress 0.5 gives 0.35 × 1.5 = 0.525.
                val scale = 0.35f * (scaleStart + (scaleEnd - scaleStart) * progress)
                view.setX(x)
                view.setY(y)
                view.setScaleX(scale)
                view.setScaleY(scale)
            }
        }
    }

    fun start() {
        completed = false
        val w = view.getWidth()
        val h = view.getHeight()
        view.setColor(color)
        view.setAlpha(alpha)
        // The horizontal pivot is always the center, and align picks the vertical one, so x/y mark
        // the text's center, top or bottom. Other align values leave pivot Y unchanged.
        view.setPivotX(view.getWidth() / 2f)
        if (align == alignCenter) {
            view.setPivotY(view.getHeight() / 2f)
        } else if (align == alignTop) {
            view.setPivotY(0f)
        } else if (align == alignBottom) {
            view.setPivotY(view.getHeight())
        }
        ticker.onTick.add(tickListener)
        val time = System.currentTimeMillis()
        startTime = System.currentTimeMillis()
        ticker.start()
    }

    fun setColor(value: Int) {
        color = value
    }

    fun setScaleEnd(value: Float) {
        scaleEnd = value
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setScaleStart(value: Float) {
        scaleStart = value
    }

    fun setAlign(value: Int) {
        align = value
    }

    private fun dispose() {
        ticker.onTick.remove(this.tickListener)
        ticker.stop()
        if (!view.isDisposed()) {
            container.removeChild(view)
        }
        disposedEvent.dispatch(null)
    }

    companion object {
        private var alignCenter = 0
        private var alignTop = 1
        private var alignBottom = 2

        val topAlign: Int
            get() = HeroTextAnimation.alignTop
    }
}
