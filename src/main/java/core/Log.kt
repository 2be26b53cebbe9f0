/*
 * Every level method funnels into write, which builds the text once, with an optional timestamp
 * prefix, and hands that same text to each sink in turn. The sinks are the platform log when
 * consoleEnabled is set, LogHistory with the tag prefixed, the crash back end as a breadcrumb when
 * remoteEnabled is set, and finally onMessage, whose listeners get the text without the tag. Many
 * names are aliases of one another; trace maps to VERBOSE and log to INFO.
 */
package core

import rs.lib.mp.event.Signal
import util.LogHistory

/**
 * The app's log. Every message goes to android.util.Log under the app's tag (or the given tag),
 * into [LogHistory], and to [onMessage] listeners.
 */
object Log {
    private const val TAG = "App"

    @JvmField
    var consoleEnabled = true

    @JvmField
    var timestampsEnabled = false

    /** Whether messages are also handed to the crash back end as breadcrumbs. */
    @JvmField
    var remoteEnabled = false

    /** Dispatches each message after it is written. */
    @JvmField
    val onMessage = Signal<Any>()

    @JvmStatic
    fun getOnMessage(): Signal<Any> = onMessage

    private fun write(priority: Int, tag: String, message: String) {
        // The milliseconds since the epoch and a space are prefixed here, so every sink sees the
        // same stamped text.
        val text = if (timestampsEnabled) "${System.currentTimeMillis()} $message" else message
        if (consoleEnabled) android.util.Log.println(priority, tag, text)
        LogHistory.add("$tag: $text")
        // ErrorReporter.log drops the line while no crash back end is set.
        if (remoteEnabled) core.ErrorReporter.log("$tag: $text")
        onMessage.dispatch(text)
    }

    @JvmStatic
    fun d(message: String) = write(android.util.Log.DEBUG, TAG, message)

    @JvmStatic
    fun i(message: String) = write(android.util.Log.INFO, TAG, message)

    @JvmStatic
    fun w(message: String) = write(android.util.Log.WARN, TAG, message)

    @JvmStatic
    fun trace(message: String) = write(android.util.Log.VERBOSE, TAG, message)

    @JvmStatic
    fun debug(message: String) = write(android.util.Log.DEBUG, TAG, message)

    @JvmStatic
    fun debug(tag: String, message: String) = write(android.util.Log.DEBUG, tag, message)

    @JvmStatic
    fun info(message: String) = write(android.util.Log.INFO, TAG, message)

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) =
        write(android.util.Log.INFO, tag, if (args.isEmpty()) format else String.format(format, *args))

    @JvmStatic
    fun infoFormat(tag: String, format: String, vararg args: Any?) = info(tag, format, *args)

    @JvmStatic
    fun log(message: String) = write(android.util.Log.INFO, TAG, message)

    @JvmStatic
    fun log(tag: String, message: String) = write(android.util.Log.INFO, tag, message)

    @JvmStatic
    fun logTagged(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun logWithTag(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) = info(tag, format, *args)

    @JvmStatic
    fun warn(message: String) = write(android.util.Log.WARN, TAG, message)

    @JvmStatic
    fun warning(message: String) = warn(message)

    @JvmStatic
    fun error(message: String) = write(android.util.Log.ERROR, TAG, message)

    @JvmStatic
    fun error(message: String, details: String) = write(android.util.Log.ERROR, TAG, message + "\n" + details)

    @JvmStatic
    fun error(e: Throwable) = write(android.util.Log.ERROR, TAG, getStackTrace(e))

    /**
     * A null throwable logs just the message, with no trailing newline.
     */
    @JvmStatic
    fun error(message: String, e: Throwable?) =
        write(android.util.Log.ERROR, TAG, if (e == null) message else message + "\n" + getStackTrace(e))

    /** Records a named value for later diagnosis (location ids and the like). */
    @JvmStatic
    fun record(key: String, value: Any?) = write(android.util.Log.DEBUG, TAG, "$key=$value")

    @JvmStatic
    fun getStackTrace(e: Throwable): String = android.util.Log.getStackTraceString(e)
}
