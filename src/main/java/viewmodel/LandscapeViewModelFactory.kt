/*
 * Builds the two landscape view models by matching the requested class exactly and calling their
 * no-argument constructors. Any other class, including a subclass of either, throws
 * IllegalArgumentException.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the organizer's view models.
 */
class LandscapeViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (modelClass) {
            LandscapeViewModel::class.java -> LandscapeViewModel() as T
            LandscapeOrganizerViewModel::class.java -> LandscapeOrganizerViewModel() as T
            else -> throw IllegalArgumentException("unknown view model " + modelClass.name)
        }
    }

    /**
     * The static create() lets Java callers get a new factory without naming the class.
     */
    companion object {
        @JvmStatic
        fun create(): ViewModelProvider.Factory = LandscapeViewModelFactory()
    }
}
