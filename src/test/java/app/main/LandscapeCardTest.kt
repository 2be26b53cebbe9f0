/*
 * Tests how a started main screen opens the landscape organizer with a card: from a landscape
 * link, from a comment link, and from the test extras honoured while DebugFlags.testActions is on.
 * Each launch goes through AppStart.start with the intent, runs 1.5 s of main-looper time, and
 * reads the arguments Bundle of the fragment in the organizer container. The card is a
 * SelectedLandscapeParcel under the "reply_to_comment_params" key. Prefs are dropped once before
 * the class and after each test, when the test flag is also turned off.
 */
package app.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import app.AppStart
import core.DebugFlags
import landscape.organizer.ui.SelectedLandscapeParcel
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeServer
import java.time.Duration

/** Landscape cards opened from links and from the test launches of the started main screen. */
@RunWith(RobolectricTestRunner::class)
class LandscapeCardTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun freshProcess() = endAppProcess()
    }

    @After
    fun reset() {
        // Turned off after every test so later launches ignore the test extras.
        DebugFlags.testActions = false
        endAppProcess()
    }

    /**
     * With the default 0 ms only tasks already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): MainFragment {
        val c = AppStart.start(intent)
        // 1.5 s of looper time lets posted start-up work open the organizer before its arguments
        // are read.
        idle(1500)
        return AppStart.fragment(c)
    }

    /** The arguments the organizer was opened with. */
    private fun organizerArgs(fragment: MainFragment): Bundle =
        fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!.requireArguments()

    private fun card(args: Bundle): SelectedLandscapeParcel {
        // The class-typed getParcelable is deprecated, hence the suppression; !! fails the test if
        // no card was passed.
        @Suppress("DEPRECATION")
        return args.getParcelable<SelectedLandscapeParcel>("reply_to_comment_params")!!
    }

    @Test
    fun landscapeLinkOpensItsCard() {
        val url = LandscapeServer.url + "/l/2460"
        // A numeric link scrolls to its own url, centred, with no selected comment.
        val args = organizerArgs(launch(Intent(Intent.ACTION_VIEW, Uri.parse(url))))
        assertEquals(url, args.getString("extra_scroll_to_landscape"))
        assertTrue(args.getBoolean("extra_scroll_to_middle"))
        val card = card(args)
        assertNull(card.selectedLandscapeId)
        assertEquals(url, card.landscapeViewItem.landscapeId)
        // The short id is the last path segment and the thumbnail is thumbnail.jpg under the url.
        assertEquals("2460", card.landscapeViewItem.shortId)
        assertEquals("$url/thumbnail.jpg", card.landscapeViewItem.thumbnailUrl)
    }

    @Test
    fun commentLinkOpensCardReplyingToComment() {
        val url = LandscapeServer.url + "/l/sky#commento-42"
        // A named link with a comment fragment scrolls to the native id made from "sky", and
        // comment 42 becomes the card's selected id.
        val args = organizerArgs(launch(Intent(Intent.ACTION_VIEW, Uri.parse(url))))
        assertEquals("com.yowindow.sky", args.getString("extra_scroll_to_landscape"))
        assertEquals("42", card(args).selectedLandscapeId)
    }

    @Test
    fun testLaunchesOpenCardCommentAndScrolledList() {
        // Each of the three extras is a separate start in the same test, and each must open a
        // fixed landscape, comment or scroll position.
        DebugFlags.testActions = true
        val byUrl = organizerArgs(launch(Intent(Intent.ACTION_MAIN).putExtra("test_landscape_card", true)))
        assertEquals("http://landscape.example/l/2460", card(byUrl).landscapeViewItem.landscapeId)
        val comment = card(organizerArgs(launch(Intent(Intent.ACTION_MAIN).putExtra("testing_open_comment", true))))
        assertEquals("com.yowindow.sky", comment.landscapeViewItem.landscapeId)
        assertTrue(comment.selectedLandscapeId!!.startsWith("798a2f58"))
        val scrolled = organizerArgs(launch(Intent(Intent.ACTION_MAIN).putExtra("testing_landscape_organizer_scroll", true)))
        assertEquals("http://landscape.example/l/2866", scrolled.getString("extra_scroll_to_landscape"))
    }
}
