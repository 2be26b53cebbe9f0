package androidutil

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {
    /**
     * Device pixels for [dp] density-independent pixels, e.g. 48 dp are 144 px at density 3.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
