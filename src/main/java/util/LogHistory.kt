package util

/** The last lines written to the log, kept for error reports. */
object LogHistory {
    private const val MAX_LINES = 100

    private val lines = ArrayDeque<String>()

    @JvmStatic
    @Synchronized
    fun add(line: String) {
        if (lines.size == MAX_LINES) lines.removeFirst()
        lines.addLast(line)
    }

    /** The kept lines, oldest first, one a line. */
    @JvmStatic
    @Synchronized
    fun dump(): String = lines.joinToString("\n")
}
