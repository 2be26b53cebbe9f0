/*
 * Holds one optional back end; while none is set, events and properties are written to the app log
 * under the tag "Analytics" instead of being sent anywhere.
 */
package core

import common.AnalyticsBackend

/** Sends analytics events and user properties to the back end set by the host, or logs them. */
object Analytics {
    private var backend: AnalyticsBackend? = null

    @JvmStatic
    val instance: Analytics
        get() = this

    @JvmStatic
    fun setBackend(backend: AnalyticsBackend?) {
        this.backend = backend
    }

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) {
        // Copied to a local so the null check and the call use the same back end, even if
        // setBackend runs in between.
        val b = backend
        if (b == null) {
            Log.debug("Analytics", "$name $params")
            return
        }
        b.logEvent(name, params)
    }

    @JvmStatic
    fun setUserProperty(name: String, value: String?) {
        val b = backend
        if (b == null) {
            Log.debug("Analytics", "$name=$value")
            return
        }
        b.setProperty(name, value)
    }

    @JvmStatic
    fun setProperty(name: String, value: String?) = setUserProperty(name, value)
}
