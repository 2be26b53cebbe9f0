package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Point
import viewmodel.LandscapeViewItem
import java.net.URL

/**
 * Loads landscape thumbnails into image views. The default image shows until the thumbnail is
 * loaded; then [onThumbnailLoaded] is dispatched and later calls for the same landscape show the
 * loaded bitmap at once. Thumbnails come from the app's assets ("file:///android_asset/...") or
 * from the web, on a background thread.
 */
class LandscapeThumbnailView(private val context: Context) {
    private val scale = Point(1f, 1f)
    private var animated = true
    var defaultImageResId = 0
    val onThumbnailLoaded = Signal<ThumbnailLoadedEvent?>()
    private val bitmaps = HashMap<String, Bitmap>()
    private val loading = HashSet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setScale(value: Point) {
        scale.x = value.x
        scale.y = value.y
    }

    fun setAnimated(value: Boolean) {
        animated = value
    }

    /**
     * [index] is the position of the item in its list; the section has one item, 0.
     */
    fun loadThumbnail(index: Int, item: LandscapeViewItem, imageView: ImageView) {
        val loaded = bitmaps[item.landscapeId]
        if (loaded != null) {
            imageView.setImageBitmap(loaded)
            if (animated) {
                imageView.alpha = 0f
                imageView.animate().alpha(1f).start()
            }
            return
        }
        if (defaultImageResId != 0) imageView.setImageResource(defaultImageResId)
        val url = item.thumbnailUrl ?: return
        if (!loading.add(item.landscapeId)) return
        Thread {
            val bitmap = try {
                decode(url)
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                loading.remove(item.landscapeId)
                if (bitmap != null) {
                    bitmaps[item.landscapeId] = bitmap
                    onThumbnailLoaded.dispatch(ThumbnailLoadedEvent(index, item))
                }
            }
        }.start()
    }

    private fun decode(url: String): Bitmap? {
        val stream = if (url.startsWith(ASSET_PREFIX)) {
            context.assets.open(url.substring(ASSET_PREFIX.length))
        } else {
            URL(url).openStream()
        }
        val bitmap = stream.use { BitmapFactory.decodeStream(it) } ?: return null
        if (scale.x == 1f && scale.y == 1f) return bitmap
        val w = (bitmap.width * scale.x).toInt().coerceAtLeast(1)
        val h = (bitmap.height * scale.y).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    class ThumbnailLoadedEvent(val index: Int, val landscape: LandscapeViewItem)

    private companion object {
        const val ASSET_PREFIX = "file:///android_asset/"
    }
}
