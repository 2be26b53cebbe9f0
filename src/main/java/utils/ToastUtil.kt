package utils

import android.widget.Toast
import viewmodel.ToastState

object ToastUtil {
    /** The Android toast length for a [ToastState] duration. */
    @JvmStatic
    fun toDuration(duration: Int): Int = if (duration == ToastState.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
