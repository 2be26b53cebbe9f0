package app.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import organizer.LandscapeOrganizerFragment
import viewmodel.LandscapeOrganizerViewModel
import viewmodel.LandscapeViewModelFactory
import yo.app.R

/**
 * Shows the landscape organizer over the main screen, in its own container, on the child back
 * stack.
 */
class LandscapeOrganizerController(private val fragment: MainFragment) {
    private var organizer: LandscapeOrganizerFragment? = null

    /** After recreation the organizer fragment is restored by the fragment manager. */
    fun restoreState() {
        organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?
    }

    /**
     * Opens the organizer; [args] may ask it to scroll to a landscape or open a card.
     */
    fun open(args: Bundle?, landscapeId: String?) {
        val f = LandscapeOrganizerFragment()
        val arguments = args ?: Bundle()
        if (landscapeId != null) arguments.putString("extra_scroll_to_landscape", landscapeId)
        f.arguments = arguments
        fragment.childFragmentManager.beginTransaction()
            .add(R.id.landscape_organizer_container, f)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        organizer = f
    }

    /** A landscape changed (edited or made): an open organizer is shown anew with its arguments. */
    fun onLandscapeUpdated() {
        val current = organizer ?: return
        if (!current.isAdded) return
        val f = LandscapeOrganizerFragment()
        f.arguments = current.arguments
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.landscape_organizer_container, f)
            .commitAllowingStateLoss()
        organizer = f
    }

    fun onStart() {
    }

    /** From now on a pick in the organizer selects that landscape for the location and closes it. */
    fun onAppReady() {
        ViewModelProvider(fragment.requireActivity(), LandscapeViewModelFactory.create())
            .get(LandscapeOrganizerViewModel::class.java).selectionResult.observe(fragment) { extras ->
                if (organizer?.isAdded != true) return@observe
                onBackPressed()
                fragment.win.openLandscape(extras.selectedLandscapeId, true)
            }
    }

    /** Closes an open organizer. */
    fun onBackPressed(): Boolean {
        val manager = fragment.childFragmentManager
        if (manager.findFragmentById(R.id.landscape_organizer_container) == null) return false
        manager.popBackStackImmediate()
        organizer = null
        return true
    }

    fun dispose() {
        organizer = null
    }
}
