package app.main

import android.view.View

/**
 * Keeps the main content visible only while the fragment is started.
 */
class SurfaceController(private val fragment: MainFragment) {
    fun onStart() {
        fragment.view?.visibility = View.VISIBLE
    }

    fun onStop() {
        fragment.view?.visibility = View.INVISIBLE
    }

    fun dispose() {
    }
}
