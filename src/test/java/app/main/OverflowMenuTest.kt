/*
 * Robolectric tests that start the main screen, open its overflow popup through the fragment's
 * overflowMenuController and check which item ids it lists and what a tap leads to. Taps can land
 * on a list row, on the alarm or surprise header buttons, or on a button of a promo dialog. Before
 * every test, start launches the app, drains the activities queued during launch and switches the
 * edition to free. The process is ended once before the class runs and again after each test.
 * Remote config values are written straight into the private map of the host's RemoteConfig, and
 * menu contents are read back from the popup's ListView adapter.
 */
package app.main

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.pm.ResolveInfo
import android.os.Looper
import android.widget.ListView
import android.widget.PopupWindow
import app.billing.BillingActivity
import app.AppStart
import app.host.HostApp
import core.DebugFlags
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import prefs.PrefStore
import prefs.Prefs
import remoteconfig.RemoteConfig
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.host.ui.options.SettingsActivity

/** The overflow menu of the started main screen: which items it lists and what a tap opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneWallpaperManager::class])
class OverflowMenuTest {
    /**
     * Set by start before every test, so each test gets the activity of a freshly launched
     * process.
     */
    private lateinit var activity: MainActivity
    /**
     * Each test drives the menu through this fragment's overflowMenuController and checks results
     * on its child fragment manager and its win.
     */
    private lateinit var fragment: MainFragment

    @Before
    fun start() {
        val c = AppStart.start()
        activity = c.get()
        fragment = AppStart.fragment(c)
        // The loop body is empty because each nextStartedActivity call removes one queued intent.
        // The loop pulls everything the launch started, so a later nextStartedActivity returns
        // only what a tap started, or null.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // The host starts as the unlimited edition; these taps are a free user's.
        YoModel.edition = Edition.FREE
    }

    /**
     * JUnit 4 needs a static method for BeforeClass, so the hook lives in the companion and is
     * made static with JvmStatic.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun freshProcess() = endAppProcess()
    }

    @After
    fun reset() {
        // Cleared because the test-run test sets it to true. It is cleared before the process
        // ends, so the next test never starts with tests enabled.
        DebugFlags.testsEnabled = false
        endAppProcess()
    }

    /**
     * Runs everything queued on the paused main looper. Helpers call it after each action so
     * posted work has finished before assertions run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sets a remote config value as a fetch from the server would. */
    private fun remote(name: String, value: String) {
        // The field is private, so it is made accessible through reflection. If it is renamed,
        // every test that calls remote fails here with NoSuchFieldException.
        val field = RemoteConfig::class.java.getDeclaredField("values").apply { isAccessible = true }
        // The map's type arguments are erased at runtime, so this cast only checks that the value
        // is a Map.
        @Suppress("UNCHECKED_CAST")
        (field.get(HostApp.getInstance().remoteConfig) as MutableMap<String, String>)[name] = value
    }

    private fun open(): PopupWindow {
        fragment.overflowMenuController.open()
        idle()
        // Returns the popup most recently recorded by the application's shadow. The idle before it
        // lets the show complete, so this is the popup just opened.
        return shadowOf(activity.application).latestPopupWindow
    }

    private fun ids(popup: PopupWindow): List<Int> {
        // Rows come from the adapter, not from laid-out child views, so the result does not depend
        // on how many rows would fit on screen.
        val adapter = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)!!.adapter
        // Maps positions 0 to count-1 to item ids in display order. It throws ClassCastException
        // if the adapter holds anything other than OverflowMenuItem.
        return (0 until adapter.count).map { (adapter.getItem(it) as OverflowMenuItem).id }
    }

    /** Opens the menu, taps the row with [id] and returns the activity that started, if any. */
    private fun tap(id: Int): Intent? {
        val popup = open()
        // indexOf gives -1 for an id that is not listed, which the assertion reports with the id
        // in its message.
        val position = ids(popup).indexOf(id)
        assertTrue("item $id listed", position >= 0)
        val list = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)!!
        // Builds the row view from the adapter because no layout pass has run, then passes the
        // item id as the long row id.
        list.performItemClick(list.adapter.getView(position, null, list), position, id.toLong())
        idle()
        // Every row tap must also close the popup.
        assertFalse(popup.isShowing)
        // Null when the tap started no activity, for example when it showed a dialog or a fragment
        // instead.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun itemsFollowTheirConditions() {
        val plain = ids(open())
        // Expected ids, in order, for a free user with default prefs and remote values.
        assertEquals(listOf(17, 20, 1, 0, 2, 10, 11, 18), plain)
        shadowOf(activity.application).latestPopupWindow.dismiss()
        // Turning on dev mode and the radar flag and hiding the landscape row must put 101 and 102
        // first, add 12 and remove 17.
        PrefStore.setBoolean("dev_mode", true)
        remote("foreca_radar_enabled", "true")
        remote("show_landscape_menu_item", "false")
        val dev = ids(open())
        assertEquals(listOf(101, 102), dev.take(2))
        assertTrue(12 in dev)
        assertFalse(17 in dev)
    }

    @Test
    fun settingsOpensSettings() {
        assertEquals(SettingsActivity::class.java.name, tap(1)!!.component!!.className)
    }

    @Test
    fun problemWritesToSupport() {
        val intent = tap(11)!!
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // The data must be mailto: followed by SupportController.SUPPORT_ADDRESS.
        assertEquals("mailto:" + SupportController.SUPPORT_ADDRESS, intent.dataString)
    }

    @Test
    fun weatherOpensWeatherSettings() {
        assertTrue(tap(20)!!.component!!.className.endsWith("WeatherSettingsActivity"))
    }

    @Test
    fun wallpaperShownWhenPickerResolvesAndOpensIt() {
        // With no activity able to handle the live wallpaper picker intent, row 5 is hidden.
        assertFalse(5 in ids(open()))
        shadowOf(activity.application).latestPopupWindow.dismiss()
        val picker = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        picker.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity.packageName, "yo.wallpaper.Wallpaper"))
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Picker" } }
        // Registers a resolving activity for the picker intent that names this package's wallpaper
        // component, after which row 5 is listed and tapping it sends that action.
        shadowOf(activity.packageManager).addResolveInfoForIntent(picker, info)
        val intent = tap(5)!!
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
    }

    @Test
    fun newFreeUsersRadarPromoCountsDownDaysAndOpensRadar() {
        remote("foreca_radar_enabled", "true")
        val now = System.currentTimeMillis()
        // Radar shown 2 × 86,400,000 ms earlier, which is two days ago.
        Prefs.setRadarShownAt(now - 2 * 86_400_000L)
        // The radar row starts nothing directly. It shows a promo dialog and leaves 2 days left.
        assertEquals(null, tap(12))
        assertEquals(2, Prefs.getRadarDaysLeft())
        val promo = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(promo.isShowing)
        promo.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith("RadarActivity"))
        // The positive button starts the radar screen and stores a last radar time no earlier than
        // now.
        assertTrue(Prefs.getLastRadarTime() >= now)
    }

    @Test
    fun radarPromoWithoutDaysLeftOffersNoRadar() {
        remote("foreca_radar_enabled", "true")
        // One day left and the radar shown two days ago must leave 0 days.
        Prefs.setRadarDaysLeft(1)
        Prefs.setRadarShownAt(System.currentTimeMillis() - 2 * 86_400_000L)
        tap(12)
        assertEquals(0, Prefs.getRadarDaysLeft())
        val promo = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // With no days left, the positive button must be missing or hidden. The elvis operator
        // treats a missing button as not shown.
        assertFalse(promo.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.isShown ?: false)
    }

    @Test
    fun alarmButtonOpensAlarms() {
        val popup = open()
        // The alarm button is a view inside the popup content, not a list row, so it is clicked
        // directly.
        popup.contentView.findViewById<android.view.View>(R.id.alarm)!!.performClick()
        idle()
        assertFalse(popup.isShowing)
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith("AlarmListActivity"))
    }

    @Test
    fun shareSendsText() {
        val chooser = tap(2)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Reading the extra without a class argument is deprecated on newer APIs, hence the
        // suppression.
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
    }

    @Test
    fun landscapeOpensOrganizer() {
        tap(17)
        // The landscape row starts no activity. It adds a fragment into the organizer container of
        // the child fragment manager.
        assertNotNull(fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container))
    }

    @Test
    fun debugShowsDebugDialog() {
        PrefStore.setBoolean("dev_mode", true)
        tap(102)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun testItemRunsTestsWhichOpenOrganizer() {
        PrefStore.setBoolean("dev_mode", true)
        DebugFlags.testsEnabled = true
        // Row 101 exists only in dev mode, and with testsEnabled the run it starts must end with
        // the landscape organizer open.
        tap(101)
        // A second idle after the one inside tap lets work posted by the test run finish.
        idle()
        assertNotNull(fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container))
    }

    @Test
    fun rotationClosesMenuWhichThenOpensAgain() {
        val popup = open()
        val config = Configuration(activity.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        // Passes a copy of the configuration with landscape orientation straight to
        // onConfigurationChanged, without recreating the activity. The open popup must close, and
        // the menu must still open afterwards.
        activity.onConfigurationChanged(config)
        idle()
        assertFalse(popup.isShowing)
        assertTrue(open().isShowing)
    }

    /** Opens the surprise dialog from the menu's header and taps the row labelled [label]. */
    private fun tapSurprise(label: String): List<String> {
        val popup = open()
        popup.contentView.findViewById<android.view.View>(R.id.surprise)!!.performClick()
        idle()
        assertFalse(popup.isShowing)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<ListView>(R.id.list)!!
        // Collects the dialog's SurpriseItem labels so callers can check what the dialog listed.
        val labels = (0 until list.adapter.count).map { (list.adapter.getItem(it) as SurpriseItem).label }
        // Matches the first label that starts with the given text.
        val position = labels.indexOfFirst { it.startsWith(label) }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
        assertFalse(dialog.isShowing)
        return labels
    }

    @Test
    fun surpriseDialogListsSurprisesAndOpensAd() {
        val labels = tapSurprise("Frost Sphere")
        // The labels are the failure message, so a failing run shows what was listed.
        assertTrue(labels.toString(), labels.containsAll(listOf("Football", "Fiesta")))
        // Tapping a promo row starts an intent whose data is the promo's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.frostsphere", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun surpriseFiestaStartsOnLandscape() {
        tapSurprise("Fiesta")
        // The Fiesta row sets the surprise id on the landscape shown by the window's engine.
        assertEquals("fiesta", fragment.win.engine!!.stageController().landscapeController().landscape().surpriseId)
    }

    @Test
    fun buyRowOpensBillingScreenWithOrWithoutSaleAndStoreStaysUnpaid() {
        assertEquals(BillingActivity::class.java.name, tap(18)!!.component!!.className)
        remote("sale_discount", "30")
        // A sale discount of 30 from remote config must still lead to the billing screen.
        assertEquals(BillingActivity::class.java.name, tap(18)!!.component!!.className)
        // Opening the billing screen buys nothing, so the licence stays free.
        assertTrue(YoModel.licenseManager.isFree)
    }

    @Test
    fun notificationRowOpensItsUrlAndNothingWithoutOne() {
        remote("overflow_notification_text", "News")
        // A notification text without a URL lists row 16, but tapping it starts nothing.
        assertNull(tap(16))
        remote("overflow_notification_url", "https://example.com/news")
        assertEquals("https://example.com/news", tap(16)!!.dataString)
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianDeviceGetsTheRussianPromoTitle() {
        tapSurprise("Фрост Сфера")
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("frostsphere"))
    }
}
