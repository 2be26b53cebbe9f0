package androidutil

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object TintUtils {
    /**
     * The drawable [drawableResId] tinted with the colour resource [colorResId], or null when the
     * drawable does not exist. The tint goes to a mutated copy, so other users keep their colour.
     */
    @JvmStatic
    fun getTintedDrawable(context: Context, drawableResId: Int, colorResId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableResId) ?: return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorResId))
        return wrapped
    }
}
