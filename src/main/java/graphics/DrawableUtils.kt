package graphics

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    /**
     * Tints [drawable] with the ARGB [color].
     */
    @JvmStatic
    fun setTint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }
}
