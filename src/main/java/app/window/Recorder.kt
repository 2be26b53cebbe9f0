package app.window

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.preload.YoWindow
import java.io.File
import java.io.FileOutputStream

/**
 * Video capture (dev builds): once started, the window's screen is saved as numbered PNG frames
 * in the app's cache folder "capture", [FRAME_INTERVAL_MS] apart, until [MAX_FRAMES] are taken.
 */
class Recorder(private val window: YoWindow) {
    private val handler = Handler(Looper.getMainLooper())
    private var frame = 0
    var isRecording = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            if (!isRecording || window.isDisposed) return
            val dir = File(window.getActivity().cacheDir, "capture").apply { mkdirs() }
            FileOutputStream(File(dir, String.format("frame_%04d.png", frame))).use {
                Screenshots.capture(window).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            frame++
            if (frame >= MAX_FRAMES) {
                isRecording = false
                return
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    /** Starts a new capture; may be called from any thread. A running capture is left alone. */
    fun start() {
        if (isRecording) return
        isRecording = true
        frame = 0
        handler.post(tick)
    }

    companion object {
        const val FRAME_INTERVAL_MS = 100L
        const val MAX_FRAMES = 300
    }
}
