package core

import common.CrashBackend

/**
 * Reports caught errors and the keys that describe them to the crash back end set by the host;
 * before a back end is set, reports only go to the log.
 */
object ErrorReporter {
    private var backend: CrashBackend? = null

    @JvmStatic
    val instance: ErrorReporter
        get() = this

    @JvmStatic
    fun setBackend(backend: CrashBackend?) {
        this.backend = backend
    }

    @JvmStatic
    fun report(e: Throwable) {
        android.util.Log.e("App", "reported: " + Log.getStackTrace(e))
        backend?.logException(e)
    }

    @JvmStatic
    fun logException(e: Throwable) = report(e)

    /** A breadcrumb line for the next report. */
    @JvmStatic
    fun log(message: String) {
        backend?.log(message)
    }

    @JvmStatic
    fun setParam(key: String, value: String?) {
        backend?.setCustomKey(key, value.toString())
    }

    @JvmStatic
    fun setCustomKey(key: String, value: String?) = setParam(key, value)

    @JvmStatic
    fun setString(key: String, value: String?) = setParam(key, value)

    @JvmStatic
    fun setInt(key: String, value: Int) = setParam(key, value.toString())

    @JvmStatic
    fun putInt(key: String, value: Int) = setParam(key, value.toString())

    @JvmStatic
    fun setExtra(key: String, value: Int) = setParam(key, value.toString())
}
