/*
 * Each put stores into the one shared bundle; a repeated key replaces the earlier value, and
 * callers read the filled result through bundle.
 */
package args

import android.os.Bundle
import android.os.Parcelable

/**
 * Screen arguments collected into an Android [Bundle].
 */
class ArgsBundle {
    val bundle = Bundle()

    fun putString(key: String, value: String) = bundle.putString(key, value)

    fun putBoolean(key: String, value: Boolean) = bundle.putBoolean(key, value)

    fun putInt(key: String, value: Int) = bundle.putInt(key, value)

    fun putParcelable(key: String, value: Parcelable) = bundle.putParcelable(key, value)
}
