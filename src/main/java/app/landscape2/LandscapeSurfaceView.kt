/*
 * GL surface view built from the window's context, whose doGlSurfaceCreated does nothing.
 */
package app.landscape2

import android.annotation.SuppressLint
import android.annotation.TargetApi
import app.preload.YoWindow
import yo.lib.gl.stage.YoGLSurfaceView

@TargetApi(11)
@SuppressLint("ViewConstructor")
class LandscapeSurfaceView(app: YoWindow) : YoGLSurfaceView(app.context) {
    override fun doGlSurfaceCreated() {
    }
}
