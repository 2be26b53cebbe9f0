/*
 * Animates sparks held as children of this container. start subscribes a listener to the landscape
 * ticker. Each tick moves every spark's phase, kept as a Float from 0 to 1 in its data, and sets
 * the spark's alpha and scale from that phase. Missing sparks are added one at a time until
 * sparkCount is reached, and an optional life timer winds the effect down. finish unsubscribes the
 * listener and, by default, detaches the container; leaving the stage also calls it.
 */
package app.main

import yo.lib.mp.gl.landscape.core.LandscapeContext
import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Sprite
import timing.Ticker
import yo.lib.mp.gl.core.GlCore
import kotlin.math.abs
import kotlin.math.min

/**
 * Sparks that appear at random places, grow and fade in and out
 */
class SparkEffect(val landscapeContext: LandscapeContext) : Container() {
    /**
     * Set by start and cleared by finish, so leaving the stage does not call finish a second time.
     */
    private var running = false
    var cycleDuration = 3000L
        private set
    var spawnInterval = 1000L
        private set
    var maxAlpha = 0.45f
    lateinit var sparkSymbol: String
    var sparkCount: Int = 10

    var minScale = 3f
    var maxScale = 7f

    /**
     * start copies this into lifeTimer; the default -1 means no time limit.
     */
    private var initialDelay: Long = -1
    private var removeOnFinish = true

    private var spawnTimer: Long = -1
    private var lifeTimer: Long = -1

    private lateinit var ticker: Ticker

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // The step is capped at 100 ms so a long frame cannot skip a spark through most of its
            // cycle. With cycleDuration 3000, a 30 ms tick adds 0.01 to the phase.
            val delta = min(100L, landscapeContext.ticker.deltaMs)
            var disposed: ArrayList<DisplayObject>? = null
            children.forEach { spark ->
                var t = spark.data as Float + delta.toFloat() / cycleDuration
                if (t > 1) {
                    t = 0f
                    // reuse the spark only if the effect lasts for at least one more cycle
                    if (lifeTimer == -1L || lifeTimer >= cycleDuration) {
                        randomizePosition(spark as Sprite)
                    } else {
                        // Sparks are collected here and removed after the loop, so children is not
                        // changed while it is being iterated.
                        if (disposed == null) disposed = ArrayList()
                        disposed!!.add(spark)
                        return@forEach
                    }
                }
                spark.data = t
                // Alpha rises to maxAlpha at phase 0.5 and falls back to 0 at phase 1, so phase
                // 0.25 gives 0.5 * 0.45 = 0.225. Scale grows from minScale to maxScale, reaching 5
                // at phase 0.5 with the defaults.
                val alpha = (1f -  abs(t - 0.5f) * 2) * maxAlpha
                val scale = minScale + (maxScale - minScale) * t
                spark.setScaleX(scale)
                spark.setScaleY(scale)
                spark.setAlpha(alpha)
            }
            disposed?.forEach {
                removeChild(it)
            }
            if (children.size < sparkCount) {
                if (lifeTimer == -1L || cycleDuration < lifeTimer) {
                    // With the defaults the timer is armed at 1000 / 10 = 100 ms. When it drops
                    // below zero, one spark is made and the timer goes back to -1, so the next
                    // tick arms it again. No spark is added once the remaining life is no longer
                    // than one cycle.
                    if (spawnTimer == -1L) {
                        // initial number of sparks, fill them in spawnInterval
                        spawnTimer = spawnInterval / sparkCount
                    }
                    if (spawnTimer != -1L) {
                        spawnTimer -= delta
                        if (spawnTimer < 0) {
                            spawnTimer = -1
                            createSpark()
                        }
                    }
                }
            }
            if (lifeTimer != -1L) {
                lifeTimer -= delta
                if (lifeTimer <= 0) {
                    finish()
                }
            }
        }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        if (running) {
            finish()
        }
    }

    fun finish() {
        running = false
        ticker.onTick.remove(tickListener)
        if (removeOnFinish) {
            parent?.removeChild(this)
        }
    }

    fun setInitialDelay(value: Long) {
        initialDelay = value
    }

    /**
     * Throws if the container is not on a stage. The first spark is made at once instead of
     * waiting for the spawn timer.
     */
    fun start() {
        running = true
        lifeTimer = initialDelay
        checkNotNull(stage)
        ticker = landscapeContext.ticker
        ticker.onTick.add(tickListener)
        if (children.size < sparkCount) {
            createSpark()
        }
    }

    private fun createSpark() {
        val textures = GlCore.getInstance()
        val atlas = checkNotNull(textures.coreTexturesRepo.getAtlasLoadTask().spriteAtlas)
        val spark = atlas[sparkSymbol] as Sprite
        spark.setColor(0xffffff)
        // The pivot is at the centre, so scaling grows the sprite around its position.
        spark.setPivotX(spark.getWidth() / 2f)
        spark.setPivotY(spark.getHeight() / 2f)
        spark.setScaleX(scale)
        spark.setScaleY(scale)
        randomizePosition(spark)
        // Phase and alpha start at 0, so the spark fades in.
        spark.data = 0f
        spark.setAlpha(0f)
        addChild(spark)
        Log.info("spark added, count=" + children.size)
    }

    private fun randomizePosition(spark: Sprite) {
        // x falls between half a sprite width and width minus that half, which keeps the centred
        // sprite inside horizontally.
        spark.x = (spark.getWidth() / 2 + (width - spark.getWidth()) * Math.random()).toFloat()
        spark.y = (height * Math.random()).toFloat()
    }
}
