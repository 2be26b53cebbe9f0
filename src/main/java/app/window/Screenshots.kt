package app.window

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import app.preload.YoWindow

/**
 * Store screenshots (dev builds): the window's screen as an image, offered to share.
 */
class Screenshots(private val window: YoWindow) {

    /**
     * Draws the activity's whole view into a bitmap, adds it to the gallery and opens the share
     * chooser for it. Nothing is shared when the gallery does not take the image.
     */
    @Suppress("DEPRECATION")
    fun share() {
        val activity = window.getActivity()
        val bitmap = capture(window)
        val url = MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, "screenshot", null) ?: return
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url))
        activity.startActivity(Intent.createChooser(intent, null))
    }

    companion object {
        /** The activity's view drawn into a bitmap of its size (at least 1×1). */
        fun capture(window: YoWindow): Bitmap {
            val view = window.getActivity().window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
