// Stand-in for the maker's analytics back end: events go nowhere.
package common

/**
 * Where analytics events are sent. The stand-in back end drops them.
 */
open class AnalyticsBackend {
    open fun logEvent(name: String, params: Map<String, String>?) {
    }

    open fun setProperty(name: String, value: String?) {
    }
}
