package dialogs

import android.app.AlertDialog
import android.widget.RatingBar
import app.main.MainFragment

/**
 * Asks for a rating: a high rating (at least min stars) goes on to the store page, a lower one
 * to support.
 */
class FiveStarDialogController(private val fragment: MainFragment) {
    private var minStars = 5
    private var dialog: AlertDialog? = null

    fun setMinStars(value: Int) {
        minStars = value
    }

    fun open() {
        val ratingBar = RatingBar(fragment.requireContext())
        ratingBar.numStars = 5
        ratingBar.stepSize = 1f
        dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle("Rate the app")
            .setView(ratingBar)
            .setPositiveButton(android.R.string.ok) { _, _ -> onRated(ratingBar.rating.toInt()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun onRated(stars: Int) {
        dialog = null
        if (stars >= minStars) {
            fragment.openStoreRatingPage()
        } else {
            fragment.supportController.open()
        }
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
