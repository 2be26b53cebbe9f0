package app.review

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import app.AppStart
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

/** The main screen's rate action asks Play for an in-app review. */
@RunWith(RobolectricTestRunner::class)
class InAppReviewTest {
    @Test
    fun rateAsksPlayForAReview() {
        val main = AppStart.fragment(AppStart.start())
        // The first commit builds for the beta store; in-app reviews are for Play Store builds.
        YoModel.store = Store.PLAY_STORE
        ShadowLog.clear()
        main.openRateOrReview()
        AppStart.idle()
        val answers = ShadowLog.getLogs().map { it.msg }.filter { it.startsWith("reviewFlow success=") }
        // Robolectric has no Play Store, so Play answers that the request failed and no flow is shown.
        assertEquals(listOf("reviewFlow success=false"), answers)
    }
}
