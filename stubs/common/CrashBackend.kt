// Stand-in for the maker's crash-report back end: reports go nowhere.
package common

/**
 * Where crash reports are sent. The stand-in back end drops them.
 */
open class CrashBackend {
    open fun logException(e: Throwable) {
    }

    open fun log(message: String) {
    }

    open fun setCustomKey(key: String, value: String) {
    }
}
