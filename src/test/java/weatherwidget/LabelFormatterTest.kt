/*
 * Checks that the label formatter treats only the exact string "notProvided" as missing, showing
 * it as the label, two spaces and a question mark, and the bare label otherwise.
 */
package weatherwidget

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LabelFormatterTest {
    private val formatter = LabelFormatter()

    @Test
    fun notProvidedValueIsShownAsQuestionMark() {
        assertEquals("Wind:  ?", formatter.formatLabel("Wind", "notProvided"))
        assertEquals("Wind", formatter.formatLabel("Wind", "ok"))
    }

    @Test
    fun onlyNotProvidedCountsAsMissing() {
        assertTrue(formatter.isMissingValue("notProvided"))
        assertFalse(formatter.isMissingValue("ok"))
    }
}
