/*
 * Checks Prefs counters and gates against PrefStore, starting each test from cleared preferences
 * so every count begins at zero.
 */
package prefs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    @Before
    fun freshInstall() {
        // commit() writes synchronously, so the cleared state is in place before the first Prefs
        // call.
        PrefStore.get().edit().clear().commit()
    }

    @Test
    fun headerOpensAreCountedAndTheGuideCountsAsShownOnceClosed() {
        Prefs.onHeaderOpened()
        Prefs.onHeaderOpened()
        assertEquals(2, Prefs.getInt("header_open_count", 0))
        assertFalse(Prefs.isHeaderGuideShown())
        Prefs.onHeaderClosed()
        // Opens only count; the guide is marked shown when the header closes.
        assertTrue(Prefs.isHeaderGuideShown())
    }

    @Test
    fun exitAdIsAllowedOnlyForFreeEditionAfterThreeLaunches() {
        val edition = YoModel.edition
        try {
            YoModel.edition = Edition.FREE
            // The launch count must exceed three: 3 is refused and 4 is allowed.
            Prefs.setLaunchCount(3)
            assertFalse(Prefs.isExitAdAllowed())
            Prefs.setLaunchCount(4)
            assertTrue(Prefs.isExitAdAllowed())
            // Any edition other than FREE refuses the ad whatever the launch count.
            YoModel.edition = Edition.UNLIMITED
            assertFalse(Prefs.isExitAdAllowed())
        } finally {
            // YoModel.edition is process-wide, so it is restored even if an assertion fails.
            YoModel.edition = edition
        }
    }
}
