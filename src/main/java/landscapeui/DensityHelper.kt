package landscapeui

import android.content.Context

object DensityHelper {
    /**
     * The screen density factor: 1 at 160 dpi, 3 at 480 dpi.
     */
    @JvmStatic
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
}
