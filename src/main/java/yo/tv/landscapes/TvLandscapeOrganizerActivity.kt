/*
 * Hosts a LandscapeOrganizerFragment and hands the user's selection back to the caller. The
 * fragment receives the launching intent's extras as its arguments. Observation of the view
 * model's selection result begins either once the fragment fires its ready event or right away if
 * the container already holds a fragment. The first emitted result is written into a result
 * intent, returned with RESULT_OK, and the activity finishes.
 */
package yo.tv.landscapes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import base.SingleFragmentActivity
import app.host.HostApp
import core.Log
import organizer.LandscapeOrganizerFragment
import landscape.organizer.ui.LandscapeOrganizerExtras
import rs.lib.mp.event.createListener
import viewmodel.LandscapeOrganizerViewModel
import yo.app.R

class TvLandscapeOrganizerActivity : SingleFragmentActivity<LandscapeOrganizerFragment>(HostApp.getInstance().hostLoader, R.id.fragment_container) {
    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.tv_landscape_organizer_activity)
        Log.info("TvLandscapeOrganizerActivity", "doCreate: %s", intent)
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // If a fragment is already present, observation starts here instead of waiting for the
        // ready listener attached in createFragment.
        if (fragment != null) {
            observeViewModel()
        }
    }

    override fun createFragment(savedInstanceState: Bundle?): LandscapeOrganizerFragment {
        val fragment = LandscapeOrganizerFragment()
        fragment.arguments = intent.extras
        // Start observing the result once the fragment reports it is ready
        fragment.readyEvent.add(createListener { _: Fragment -> observeViewModel() })
        return fragment
    }

    private fun observeViewModel() {
        // The provider is scoped to this activity, so repeated lookups within it return the same
        // view model instance.
        val model = ViewModelProviders.of(this).get(LandscapeOrganizerViewModel::class.java)
        model.selectionResult.observe(this, Observer { extras: LandscapeOrganizerExtras ->
            val intent = Intent()
            // setResult must precede finish so the caller receives these extras.
            extras.writeToIntent(intent)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }
}
