package app.promo

import androidx.appcompat.app.AlertDialog
import app.main.MainFragment

/**
 * A dialog that offers the radar: title, text and how many of [daysTotal] free days are left.
 * When enabled or while days are left, its button runs the action.
 */
class RadarPromo(
    private val fragment: MainFragment,
    private val title: String,
    private val text: String,
    private val daysTotal: Int,
) {
    private var imageId = 0
    private var url: String? = null
    private var lang: String? = null
    private var enabled = false
    private var daysLeft = 0
    private var action: (() -> Unit)? = null

    fun setImage(drawableId: Int) {
        imageId = drawableId
    }

    fun setUrl(url: String, lang: String) {
        this.url = url
        this.lang = lang
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setDaysLeft(value: Int) {
        daysLeft = value
    }

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    fun show() {
        val activity = fragment.activity ?: return
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage("$text\n$daysLeft / $daysTotal")
        if (imageId != 0) builder.setIcon(imageId)
        if (enabled || daysLeft > 0) {
            builder.setPositiveButton(android.R.string.ok) { _, _ -> action?.invoke() }
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.create().show()
    }
}
