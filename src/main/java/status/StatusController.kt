package status

/**
 * Status messages of the main screen (for example "loading weather").
 */
class StatusController {
    /** A status message changed; [text] is null when none is shown. */
    class StatusEvent(val text: String?)
}
