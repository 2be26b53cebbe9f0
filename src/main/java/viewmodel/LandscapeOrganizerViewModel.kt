package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import landscape.organizer.ui.LandscapeOrganizerExtras

/**
 * Activity-wide state of the organizer: the result of a landscape selection.
 */
class LandscapeOrganizerViewModel : ViewModel() {
    private val result = MutableLiveData<LandscapeOrganizerExtras>()

    val selectionResult: LiveData<LandscapeOrganizerExtras>
        get() = result

    fun select(extras: LandscapeOrganizerExtras) {
        result.value = extras
    }
}
