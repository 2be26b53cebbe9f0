package weatherwidget

import rs.lib.mp.event.Signal

/**
 * Formats weather info labels; a value that was not provided (notProvided)
 * is shown as "label:  ?".
 */
class LabelFormatter {
    private var isIndicatorsAlignedToLeft = true

    init {
        Signal<Unit>()
    }

    fun formatLabel(label: String, status: String): String = when {
        // Only "notProvided" gets the colon, two spaces and "?". Any other status returns the
        // label unchanged.
        status == "notProvided" -> "$label:  ?"
        else -> label
    }

    fun isMissingValue(status: String): Boolean = status == "notProvided"

    fun dispose() {}
}
