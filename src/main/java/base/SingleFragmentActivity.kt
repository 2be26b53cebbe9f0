package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import common.HostLoader

/**
 * An activity that shows one fragment in the view [containerId]. Its content is created once the
 * host has loaded ([hostLoader]); a fragment restored into the container is kept, otherwise
 * [createFragment] makes a new one.
 */
abstract class SingleFragmentActivity<F : Fragment>(
    private val hostLoader: HostLoader,
    private val containerId: Int
) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hostLoader.isLoaded()) {
            createContent(savedInstanceState)
        } else {
            hostLoader.load(Runnable { createContent(savedInstanceState) })
        }
    }

    private fun createContent(savedInstanceState: Bundle?) {
        if (isFinishing || isDestroyed) return
        onCreateContent(savedInstanceState)
        if (supportFragmentManager.findFragmentById(containerId) == null) {
            supportFragmentManager.beginTransaction()
                .add(containerId, createFragment(savedInstanceState))
                .commitNow()
        }
    }

    /** Sets the content view, which must hold [containerId]. */
    protected abstract fun onCreateContent(savedInstanceState: Bundle?)

    protected abstract fun createFragment(savedInstanceState: Bundle?): F
}
