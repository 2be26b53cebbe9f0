package yo.tv

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import tvapp.TvAppHost

/** The TV launcher activity: hosts [TvFragment] and its window, [TvAppHost]. */
class TvActivity : FragmentActivity() {
    lateinit var host: TvAppHost
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the fragment restored with it.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TvFragment?
            ?: TvFragment().also { supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        host = TvAppHost(fragment)
        // The GL surface goes into a layer under the fragment's view, which sees every key and touch first.
        host.container = FrameLayout(this).also { findViewById<ViewGroup>(android.R.id.content)!!.addView(it, 0) }
        host.start()
    }

    override fun onStart() {
        super.onStart()
        host.onStart()
    }

    override fun onResume() {
        super.onResume()
        host.resume()
    }

    override fun onPause() {
        host.pause()
        super.onPause()
    }

    override fun onStop() {
        host.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        host.dispose()
        super.onDestroy()
    }
}
