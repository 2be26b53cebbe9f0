package organizer

/**
 * The actions a landscape card offers, as bits, with an optional message for each bit.
 * [isFull] tells a computed set from the empty one a card starts with.
 */
class ActionFlags(initFull: Boolean = false) {
    val isFull = initFull
    var flags = 0
        private set
    private val messages = HashMap<Int, String>()

    fun setFlag(flag: Int, value: Boolean = true): Flag {
        flags = if (value) flags or flag else flags and flag.inv()
        return Flag(flag)
    }

    fun isSet(flag: Int): Boolean = flags and flag == flag

    fun getMessage(flag: Int): String? = messages[flag]

    inner class Flag(val flag: Int) {
        fun setMessage(message: String) {
            messages[flag] = message
        }
    }
}
