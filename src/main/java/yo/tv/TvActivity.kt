package yo.tv

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tvapp.TvAppHost

/** The TV launcher activity: hosts [TvFragment] and its window, [TvAppHost]. */
class TvActivity : FragmentActivity() {
    lateinit var host: TvAppHost
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = TvFragment()
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        host = TvAppHost(fragment)
        // The GL surface goes under the fragment's view, which sees every key and touch first.
        host.container = findViewById(android.R.id.content)!!
        host.start3()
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
