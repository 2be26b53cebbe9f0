// Stand-in for the maker's GDPR consent controller: no consent form; nothing is ever asked.
package consent

/**
 * Consent state shared by the ad owners. The stand-in never shows a form.
 */
class GdprController {
    var isConsentRequired = false
        private set
}
