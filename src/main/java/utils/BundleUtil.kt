/*
 * Copies a string-keyed map into a Bundle, choosing the put call by each value's type.
 */
package utils

import android.os.Bundle
import java.io.Serializable

object BundleUtil {
    /** Strings, numbers, booleans and other serializable values of [map], as a Bundle. */
    @JvmStatic
    fun toBundle(map: Map<String, Any?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
            // The typed cases come before Serializable, which strings, booleans and boxed numbers
            // also match; a value of any other type is skipped without error.
            when (value) {
                // A null value still stores its key, as a null string.
                null -> bundle.putString(key, null)
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Serializable -> bundle.putSerializable(key, value)
            }
        }
        return bundle
    }
}
