/*
 * Tests LandscapeCardViewModel, which turns the bound landscape item into flag bits and check-box
 * items. Each test binds a LandscapeViewItem with a card type and optional LandscapeInfo by
 * setting landscapeInfoState, calls onActivated(), and then reads flagsState, where bits are
 * checked by their numeric values. Custom check-box values are written with updateCustomProperty
 * and read back through a new LandscapeInfo for the same id, so the checks cover what was stored
 * and not only what the view model holds.
 */
package app.landscape

import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import properties.CheckBoxPropertyItem
import viewmodel.LandscapeViewItem
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.landscape.ui.LandscapeCheckBox
import yo.lib.mp.model.landscape.ui.LandscapePropertiesUi

@RunWith(RobolectricTestRunner::class)
class LandscapeCardViewModelTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own view model.
     */
    private val vm = LandscapeCardViewModel().apply { locationId = "lcvm-location" }
    /**
     * Reads the current flags on every access, so it reflects the latest onActivated().
     */
    private val flags get() = vm.flagsState.value

    /**
     * Setting landscapeInfoState.value is the binding step; the item is returned so a test can
     * inspect what activation did to it.
     */
    private fun bind(id: String, type: String?, info: LandscapeInfo? = null) =
        LandscapeViewItem("c", id).apply { this.type = type; landscapeInfo = info }.also { vm.landscapeInfoState.value = it }

    /**
     * The info is built with its manifest already attached and marked present; setUp can adjust
     * the manifest first.
     */
    private fun withManifest(id: String, setUp: LandscapeManifest.() -> Unit = {}) =
        LandscapeInfo(id).apply { manifest = LandscapeManifest("n").apply(setUp); hasManifest = true }

    @Test
    fun authorCardOffersAuthorActionsAndTheSkyMessageOnlyWhenAutoMasked() {
        val url = "https://example.com/l/lcvm-author"
        // With wantSky and wasSkyAutoMasked both true, bit 1 shl 28 must be set and carry a
        // message, and bit 16 must stay clear on an author card.
        bind(url, "author", withManifest(url) { defaultView.wantSky = true; defaultView.wasSkyAutoMasked = true })
        vm.onActivated()
        assertFalse(flags.isSet(16))
        // The assertion text names the bit, so a failure shows which of the six is missing.
        for (bit in listOf(1, 4096, 1 shl 16, 1 shl 20, 1 shl 24, 1 shl 28)) assertTrue("bit $bit", flags.isSet(bit))
        assertNotNull(flags.getMessage(1 shl 28))
        // With a plain manifest bit 1 shl 28 stays set but loses its message, and bit 1 shl 20
        // clears.
        bind(url, "author", withManifest(url))
        vm.onActivated()
        assertTrue(flags.isSet(1 shl 28))
        assertFalse(flags.isSet(1 shl 20))
        assertNull(flags.getMessage(1 shl 28))
    }

    @Test
    fun otherCardsOfferNoAuthorActions() {
        val url = "https://example.com/l/lcvm-recent"
        // A recent card sets 16 and 4096 but none of the author bits checked above.
        bind(url, "recent", withManifest(url))
        vm.onActivated()
        assertTrue(flags.isSet(16))
        assertTrue(flags.isSet(4096))
        assertFalse(flags.isSet(1 shl 16))
        assertFalse(flags.isSet(1 shl 28))
        // With a null type bit 4096 clears as well, so that bit depends on the card having a type.
        bind(url, null, withManifest(url))
        vm.onActivated()
        assertFalse(flags.isSet(4096))
    }

    @Test
    fun surpriseActionOnlyForTheLocationsLandscapeWhenItHasSurprises() {
        val village = LandscapeInfoCollection.get(NativeLandscapeIds.VILLAGE)!!
        // No info is bound; the village entry from LandscapeInfoCollection is the one whose
        // manifest is changed below.
        bind(NativeLandscapeIds.VILLAGE, null)
        vm.onActivated()
        assertFalse(flags.isSet(2))
        // The collection's manifest is changed in place, so the next onActivated() sets bit 2
        // without rebinding; the finally block removes the surprises again for later tests.
        village.manifest.surpriseMenuUi = LandscapeManifest.SurpriseMenuUi().apply { children += LandscapeManifest.SurpriseItem() }
        try {
            vm.onActivated()
            assertTrue(flags.isSet(2))
            // IDS[1] is another native landscape, which must not get bit 2 while the village has
            // surprises.
            bind(NativeLandscapeIds.IDS[1], null)
            vm.onActivated()
            assertFalse(flags.isSet(2))
        } finally {
            village.manifest.surpriseMenuUi = null
        }
    }

    @Test
    fun activatingARemoteCardLoadsItsManifestAndTellsObservers() {
        // Bound with no info, so activation has to load the manifest itself.
        val item = bind("https://example.com/l/lcvm-load", "author")
        var told: LandscapeViewItem? = null
        // The observer is added after binding, so it only records the change made during
        // activation.
        vm.landscapeInfoState.onChange.add { told = it }
        vm.onActivated()
        assertTrue(item.landscapeInfo!!.hasManifest)
        assertSame(item, told)
        // A second activation, now that the manifest is present, must complete without throwing.
        vm.onActivated()
    }

    @Test
    fun checkBoxesShowSavedValuesAndChangesPersist() {
        val url = "https://example.com/l/lcvm-props"
        // The properties UI mixes check boxes with a plain "slider" child at index 1, so check-box
        // indexes follow positions in children.
        bind(url, "author", withManifest(url) {
            propertiesUi = LandscapePropertiesUi().apply {
                children += LandscapeCheckBox().apply { id = "snow"; label = "Snow" }
                children += "slider"
                children += LandscapeCheckBox().apply { id = "birds"; label = "Birds"; default = true }
            }
        })
        vm.updateCustomProperty(0, true)
        // Birds defaults to true, so false differs from the default and is stored.
        vm.updateCustomProperty(2, false)
        val items = vm.getCheckBoxItems().map { it as CheckBoxPropertyItem }
        // Item indexes are 0 and 2, the slider being skipped, and each shows the value just set.
        assertEquals(listOf(0, 2), items.map { it.itemIndex })
        assertEquals(listOf(true, false), items.map { it.isChecked() })
        assertEquals("Snow", items[0].spinnerItems)
        // A new LandscapeInfo for the same id reads the stored custom values, not the view model's
        // copy.
        val saved = LandscapeInfo(url).customJson!!
        assertEquals(JsonPrimitive(true), saved["snow"])
        assertEquals(JsonPrimitive(false), saved["birds"])
        // Setting snow to false removes its key, while birds' false above stayed because it
        // differs from birds' default.
        vm.updateCustomProperty(0, false)
        assertFalse(LandscapeInfo(url).customJson!!.containsKey("snow"))
    }

    @Test
    fun cardWithoutManifestHasNoCheckBoxesAndIgnoresChanges() {
        val url = "https://example.com/l/lcvm-bare"
        // Without a manifest there are no check boxes, and updateCustomProperty writes nothing, so
        // customJson stays null.
        bind(url, null, LandscapeInfo(url))
        assertTrue(vm.getCheckBoxItems().isEmpty())
        vm.updateCustomProperty(0, true)
        assertNull(LandscapeInfo(url).customJson)
    }
}
