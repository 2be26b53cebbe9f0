package viewmodel

/**
 * A screen asks its host to open an activity: which one ([activityId]) and with what options.
 */
class ActivityTransitionState(val activityId: Int, val options: Options? = null) {
    class Options(private val map: Map<String, Any?>) {
        fun getMap(): Map<String, Any?> = map
    }
}
