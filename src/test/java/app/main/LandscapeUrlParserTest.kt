/*
 * Checks LandscapeUrlParser's two entry points: parseLandscapeUrl, which needs a path and a
 * commento- fragment, and getLandscapeId. A named last segment becomes a native id, while a
 * numeric url keeps its full text.
 */
package app.main

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.landscape.NativeLandscapeIds

@RunWith(RobolectricTestRunner::class)
class LandscapeUrlParserTest {
    /**
     * Everything up to and including the last dot of the village id, so "sky" maps to this prefix
     * followed by "sky".
     */
    private val nativePrefix = NativeLandscapeIds.VILLAGE.substringBeforeLast('.') + "."

    @Test
    fun commentUrlGivesLandscapeUrlWithoutQueryAndTheCommentId() {
        // The query is dropped from the landscape url and the fragment gives comment id 42.
        val info = LandscapeUrlParser.parseLandscapeUrl("https://example.com/l/634?lang=en#commento-42")
        assertEquals("https://example.com/l/634", info.landscapeUri)
        assertEquals("42", info.commentId)
    }

    @Test
    fun namedLastSegmentBecomesNativeId() {
        assertEquals(nativePrefix + "sky", LandscapeUrlParser.parseLandscapeUrl("https://example.com/l/sky#commento-1").landscapeUri)
        assertEquals(nativePrefix + "sky", LandscapeUrlParser.getLandscapeId("https://example.com/l/sky?x=1"))
    }

    @Test
    fun numericLandscapeUrlIsItsOwnId() {
        val url = "https://example.com/l/634?x=1"
        // Unlike parseLandscapeUrl, getLandscapeId keeps the query on a numeric url.
        assertEquals(url, LandscapeUrlParser.getLandscapeId(url))
    }

    @Test
    fun urlsWithoutCommentOrPathAreRejected() {
        // A missing comment fragment, a missing path, and a url with neither for getLandscapeId,
        // all throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { LandscapeUrlParser.parseLandscapeUrl("https://example.com/l/634") }
        assertThrows(IllegalStateException::class.java) { LandscapeUrlParser.parseLandscapeUrl("https://example.com#commento-1") }
        assertThrows(IllegalStateException::class.java) { LandscapeUrlParser.getLandscapeId("https://example.com") }
    }
}
