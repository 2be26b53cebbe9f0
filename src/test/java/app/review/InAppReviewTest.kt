package app.review

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.EventListener
import app.AppStart
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel

/** The main screen's rate action asks Play for an in-app review. */
@RunWith(RobolectricTestRunner::class)
class InAppReviewTest {
    @Test
    fun rateAsksPlayForAReview() {
        val main = AppStart.fragment(AppStart.start())
        // This build is for the beta store; in-app reviews are for Play Store builds.
        YoModel.store = Store.PLAY_STORE
        // A release build keeps its log off the console; the app's log still hands on each line.
        val lines = mutableListOf<String>()
        val listener = EventListener<Any?> { lines += it.toString() }
        core.Log.onMessage.add(listener)
        main.openRateOrReview()
        AppStart.idle()
        core.Log.onMessage.remove(listener)
        val answers = lines.filter { it.startsWith("reviewFlow success=") }
        // Robolectric has no Play Store, so Play answers that the request failed and no flow is shown.
        assertEquals(listOf("reviewFlow success=false"), answers)
    }
}
