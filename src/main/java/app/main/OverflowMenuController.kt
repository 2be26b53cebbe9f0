/*
 * Builds and shows the main screen's overflow popup menu and carries out the chosen entry. open()
 * rebuilds the item list from remote config, build flags, license state, orientation and the main
 * location, measures the widest row to size the list, and shows a PopupWindow whose dismissal
 * always runs through dismissPopup() to clear the popupWindow field. Row clicks go to
 * onMenuItemSelected, which dispatches on each item's numeric id, while the refresh, alarm and
 * surprise header buttons go to onClick. start() must run before the debug or surprise menus are
 * used, and it begins cloud tracking on the GL thread; stop() detaches the listeners again.
 */
package app.main

import android.annotation.SuppressLint
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import app.billing.BillingActivity
import core.AnalyticsEvents
import core.Log
import app.common.PerfTracker
import core.Analytics
import core.DebugFlags
import core.ErrorReporter
import base.Threads
import app.host.HostApp
import i18n.I18n
import app.location.LocationsAvailability
import app.prefs.DevMode
import prefs.Prefs
import app.prefs.Rating
import app.promo.RadarPromo
import app.random.DiceRoller
import app.stats.MenuStats
import timing.Clock
import app.ui.Shadow
import util.Connectivity
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadExecutor
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationConstants
import yo.lib.mp.model.location.LocationId

/**
 * The lint suppression covers open(), which picks Gravity.LEFT or Gravity.RIGHT itself from
 * I18n.isRtl instead of using start/end gravity.
 */
@SuppressLint("RtlHardcoded")
class OverflowMenuController(private val fragment: MainFragment) : View.OnClickListener {

    /**
     * Last orientation seen from a configuration event; it starts at 0, so the first event with a
     * real orientation counts as a change.
     */
    private var orientation = 0

    /**
     * Registered in init and removed in stop(). An orientation change closes an open popup,
     * because the item list depends on orientation (Locations appears only in landscape) and its
     * layout was measured for the old screen.
     */
    private val configListener = object : EventListener<ConfigurationChangeEvent> {
        override fun onEvent(event: ConfigurationChangeEvent) {
            val orientation = event.configuration.orientation
            if (this@OverflowMenuController.orientation != orientation) {
                this@OverflowMenuController.orientation = orientation
                if (popupWindow != null) {
                    dismissPopup()
                }
            }
        }

    }



    /**
     * Single menu item click listener.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { listView, view, i, l -> onMenuItemSelected(listView, view, i, l) }

    /**
     * Records whether weatherListener was added to momentModel.onChange, so stop() removes it only
     * after start()'s task has actually added it.
     */
    private var weatherListening = false

    /**
     * Fires on every moment model change and recomputes the cloudy flag through
     * updateCloudState().
     */
    private val weatherListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            updateCloudState()
        }
    }

    /**
     * Both lateinit fields are assigned only in start(); choosing the Debug item or the surprise
     * button before start() throws UninitializedPropertyAccessException.
     */
    private lateinit var debugMenuController: DebugMenuController
    private lateinit var surpriseMenuController: SurpriseMenu
    private var popupWindow: PopupWindow? = null
    /**
     * Set by start() and cleared by stop(); while null, updateCloudState() does nothing and
     * start()'s pending task bails out.
     */
    private var executor: ThreadExecutor? = null

    /**
     * Written through Threads.get().post from updateCloudState(), not directly from the GL thread.
     */
    private var cloudy = false
    /**
     * Shared by the adapter and onMenuItemSelected, so an adapter position is also an index into
     * this list; it is rebuilt only in open(), which refuses to run while a popup is showing.
     */
    private val items: ArrayList<OverflowMenuItem> = ArrayList<OverflowMenuItem>()


    init {
        fragment.getHostActivity().configChangedSignal.add(configListener)
    }

    /**
     * Refills items in display order: debug entries, capture modes, Locations, Landscape, Weather,
     * Radar or Map, Settings, a separator, Share, then wallpaper, rating, support, the purchase
     * entry and a remote-config notice.
     */
    private fun buildItems() {
        // Orientation is read at build time; the configuration listener dismisses the popup
        // whenever it changes, so a stale list is not kept on screen.
        val orientation = fragment.requireActivity().resources.configuration.orientation
        val remoteConfig = HostApp.getInstance().getRemoteConfig();
        items.clear()
        // Both debug entries appear under the same condition (debug build or developer mode),
        // first Test and then Debug.
        if (DebugFlags.isDebug || DevMode.isEnabled()) {
            val item = OverflowMenuItem(101, -1, "Test")
            item.emoji = "\uD83D\uDE80"
            items.add(item)
        }
        if (DevMode.isEnabled() || DebugFlags.isDebug) {
            val item = OverflowMenuItem(102, -1, "Debug")
            item.emoji = "\uD83C\uDF5E"
            items.add(item)
        }
        if (DebugFlags.isDevBuild) {
            if (DebugFlags.isStoreShotsMode) {
                items.add(OverflowMenuItem(14, -1, I18n.get("Store shots")))
            }
            if (DebugFlags.isVideoCaptureMode) {
                items.add(OverflowMenuItem(15, -1, I18n.get("Video capture")))
            }
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && LocationsAvailability.isAvailable()) {
            val item = OverflowMenuItem(21, R.drawable.ic_location_city_grey_24dp, I18n.get("Locations"))
            items.add(item)
        }
        if (remoteConfig.getBooleanParameter("show_landscape_menu_item")) {
            val item = OverflowMenuItem(17, R.drawable.ic_landscape_gray600_24dp, I18n.get("Landscape"))
            items.add(item)
        }

        var item = OverflowMenuItem(20, R.drawable.ic_cloud_queue_grey_24dp, I18n.get("Weather"))
        items.add(item)

        val locationInfo = fragment.getMainLocationInfo()

        // The radar entry appears for a US main location or when the remote flag is on, but never
        // for the AMAZON store; with no location info only the flag decides.
        var willShowRadarItem = locationInfo?.isUsa() ?: false

        val isForecaRadarEnabled = remoteConfig.getBooleanParameter("foreca_radar_enabled")
        willShowRadarItem = willShowRadarItem || isForecaRadarEnabled;
        if (YoModel.store == Store.AMAZON) {
            willShowRadarItem = false
        }

        // Icon and label are chosen separately from visibility: a US location or a country
        // accepted by LocationConstants gets the radar icon and "Radar", otherwise "Map". With the
        // flag on and a location outside those countries the entry reads "Map".
        var iconId: Int = R.drawable.ic_map_grey600_24dp
        var btnLabel = I18n.get("Map")
        if (locationInfo != null && (locationInfo.isUsa() || LocationConstants.isForecaRadarCountry(locationInfo.countryId))) {
            iconId =  R.drawable.ic_radar_grey600_24dp
            btnLabel = I18n.get("Radar")
        }
        if (willShowRadarItem) {
            items.add(OverflowMenuItem(12, iconId, btnLabel))
        }


        // If the translation of "Options" comes back as the key itself, the entry reads "Settings"
        // instead.
        var optionsLabel = I18n.get("Options");
        if ("Options" == optionsLabel) {
            optionsLabel = "Settings"
        }

        item = OverflowMenuItem(1, R.drawable.ic_settings_vector_grey600_24dp, optionsLabel)

        items.add(item)
        items.add(OverflowMenuItem.separator())

        items.add(OverflowMenuItem(2, R.drawable.ic_share_grey600_24dp, I18n.get("Share")))


        // The wallpaper entry needs a non-AMAZON store, an intent for changing the live wallpaper
        // that resolves to some activity, and the app's own wallpaper service not already active
        // while HostApp is active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val isPlay = YoModel.store != Store.AMAZON
            if (isPlay) {
                val wallpaperManager = WallpaperManager.getInstance(fragment.getActivity())
                if (wallpaperManager != null) {
                    // Reading wallpaperInfo can throw; any exception leaves info null, which
                    // counts as not active.
                    var info: WallpaperInfo? = null
                    try {
                        info = wallpaperManager.wallpaperInfo
                    } catch (ignore: Exception) {
                    }
                    var active = false
                    if (info != null) {
                        active = "yo.wallpaper.Wallpaper" == info.serviceName
                        active = active && HostApp.getInstance().isActive()
                    }
                    val name = ComponentName(fragment.requireActivity().packageName, "yo.wallpaper.Wallpaper")
                    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, name)
                    val wallpaperServiceAvailable = Connectivity.isIntentResolvable(fragment.requireActivity(), intent)
                    var willShowWallpaperItem = !active && wallpaperServiceAvailable
                    // On N and later setting a wallpaper must be allowed and on M and later
                    // wallpapers must be supported; an exception from either check also hides the
                    // entry.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (!wallpaperManager.isSetWallpaperAllowed) {
                                willShowWallpaperItem = false
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!wallpaperManager.isWallpaperSupported) {
                                willShowWallpaperItem = false
                            }
                        }
                    }
                    catch (e: Exception) {
                        willShowWallpaperItem = false
                    }

                    if (willShowWallpaperItem) {
                        item = OverflowMenuItem(5, R.drawable.ic_now_wallpaper_grey600_24dp, I18n.get("Set As Wallpaper"))
                        items.add(item)
                    }
                }
            }
        }
        val avoidStoreLinking = YoModel.avoidStoreLinking
        if (!avoidStoreLinking) {
            // Shown if rating is currently allowed or the user has never rated; markRated() runs
            // when the entry is chosen.
            val ratingPassed = Rating.isRatingAllowed() || !Prefs.wasRated()
            if (ratingPassed) {
                val rateLabel = I18n.get("Rate YoWindow");
                items.add(OverflowMenuItem(10, R.drawable.ic_heart_outline_grey600_24dp, rateLabel))
            }
        }
        items.add(OverflowMenuItem(11, R.drawable.ic_ambulance, I18n.get("Problem?")))
        val licenseManager = YoModel.licenseManager
        // The purchase entry is offered only to free, non-trial users and never in store-shot or
        // video-capture mode.
        if (licenseManager.isFree && !licenseManager.isTrial && !DebugFlags.isStoreShotsMode && !DebugFlags.isVideoCaptureMode) {
            val labels = arrayOf("No limits!", "Remove limitations", "Remove ads", "Get Full Version");
            // DiceRoller.roll returns an index into labels; for example index 2 picks "Remove
            // ads", which is translated for display while the untranslated key is kept as the
            // tracking name, so analytics see the same label in every language.
            val labelIndex = DiceRoller.roll(labels);
            val randomLabel = labels[labelIndex];
            val saleButtonLabel = I18n.get(randomLabel);
            item = OverflowMenuItem(18, 2, R.drawable.ic_yowindow_circle_icon, saleButtonLabel)
            item.setTrackingName(randomLabel)
            val saleDiscount = remoteConfig.getSaleDiscount();
            // A nonzero discount turns the entry into a sale banner: a subtitle such as "Sale! 30%
            // off" for a discount of 30, green background, white text and highlighted. Zero keeps
            // the plain entry.
            if (saleDiscount != 0L) {
                val saleText = I18n.format("Sale! {0}% off", "" + saleDiscount)
                item.subtitle = saleText
                item.setBackgroundColor(0xFF2FA900)
                item.setTextColor(0xffFFffFF)
                item.highlighted = true
            }


            items.add(item)
        }

        // Ads are only offered to free users
        val message = remoteConfig.getStringParameter("overflow_notification_text")
        // A notice is added only when the text is non-null and non-empty.
        if ("" != message && message != null) {
            // apply is true unless the notice is flagged as not an ad. An ad notice is skipped for
            // non-free users; a non-ad notice is shown to everyone.
            val apply = !remoteConfig.getBooleanParameter("overflow_notification_not_ad")
            val ignore = apply && !licenseManager.isFree
            if (!ignore) {
                // The status passed to the item is 2 for an ad notice and 0 otherwise.
                val notAdStatus = if (apply) 2 else 0
                items.add(OverflowMenuItem(16, notAdStatus, R.drawable.ic_yowindow_24, I18n.get(message)))
            }
        }
    }

    fun setCloudy(value: Boolean) {
        cloudy = value
    }

    fun isCloudy(): Boolean = cloudy

    fun getFragment(): MainFragment = fragment

    fun getMainActivity(): MainActivity = fragment.getHostActivity()

    /**
     * A second call while a popup is showing only logs a warning, so the item list is never
     * rebuilt under a visible adapter.
     */
    fun open() {
        Log.debug("OverflowMenuController.open()")
        if (popupWindow != null) {
            Log.warn("Popup menu is already open")
            return
        }
        buildItems()
        PerfTracker.getInstance().getMenuTrace().start()

        val inflater = fragment.getLayoutInflater()
        val layout = inflater.inflate(R.layout.overflow_menu_layout, null)

        // The three header buttons share this controller as their click listener; onClick tells
        // them apart by view id.
        layout.findViewById<View>(R.id.refresh)!!.setOnClickListener(this)

        layout.findViewById<View>(R.id.alarm)!!.setOnClickListener(this)

        layout.findViewById<View>(R.id.surprise)!!.setOnClickListener(this)

        val list = layout.findViewById<ListView>(R.id.overflow_menu_list)!!
        val adapter = OverflowMenuAdapter(getMainActivity(), items)
        list.setAdapter(adapter)
        list.onItemClickListener = itemClickListener

        // The list is given the widest row's width plus 5 percent, e.g. a widest row of 340 px
        // gives 357 px, so no label is clipped.
        val maxItemWidth = measureMaxWidth(fragment.requireActivity(), adapter)
        list.layoutParams.width = (maxItemWidth * 1.05f).toInt()

        val w = PopupWindow(fragment.getActivity())
        w.setContentView(layout)
        // The fixed 500 by 500 size is followed by setWindowLayoutMode with WRAP_CONTENT in both
        // directions, which asks for a window sized to its content.
        w.width = 500
        w.height = 500
        // Focusable plus outside-touchable means a tap outside or the back key dismisses the
        // popup, which fires the dismiss listener.
        w.isFocusable = true
        w.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
        w.isOutsideTouchable = true
        Shadow.apply(w, 8f)
        w.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every dismissal path ends in dismissPopup(), which clears popupWindow so open() can run
        // again.
        w.setOnDismissListener { dismissPopup() }

        val parent = fragment.requireActivity().findViewById<View?>(R.id.main_content)
        // A 4-unit margin scaled by the UI manager, e.g. a scale of 2.5 gives 10 px from the top
        // and side.
        val offset: Int = (4 * fragment.win.glView.stage.uiManager.scale).toInt()
        val animationStyle = R.style.PopupAnimation
        w.setAnimationStyle(animationStyle)

        // If showing fails the exception is only logged; popupWindow is still assigned below, so a
        // later open() is refused until dismissPopup() runs.
        try {
            val gravityLeft = if (I18n.isRtl) Gravity.LEFT else Gravity.RIGHT
            w.showAtLocation(parent, Gravity.TOP or gravityLeft, offset, offset)
        } catch (e: Exception) {
            Log.error(e)
        }
        popupWindow = w
        MenuStats.onMenuShown()
    }

    /**
     * Undoes init and start(): the configuration listener is removed, the weather listener only if
     * start()'s task added it, and clearing executor turns updateCloudState() and a still-pending
     * start task into no-ops.
     */
    fun stop() {
        fragment.getHostActivity().configChangedSignal.remove(configListener)
        if (weatherListening) {
            weatherListening = false
            fragment.win.glModel.momentModel.onChange.remove(weatherListener)
        }
        executor = null
    }

    /**
     * Safe to call when nothing is showing; it also runs from the window's own dismiss listener,
     * after which popupWindow is already null. The volume is refreshed each time the menu closes.
     */
    private fun dismissPopup() {
        val h = popupWindow
        h?.dismiss()
        popupWindow = null
        fragment.updateVolume()
    }

    /**
     * URL of the chat group for the city of the main location.
     */
    private fun getChatUrl(): String? {
        // The main location is resolved to a city id, its "gn" prefix stripped, and compared
        // against a fixed set of ids; any other city, or no city, gives null.
        val locationId = fragment.win.glModel.location.getMainResolvedId()
        val cityId = LocationId.stripGnOrNull(HostApp.getInstance().getModel().getLocations().resolveCityIdOrNull(locationId))
        return if ("498817" == cityId) {
            "https://chat.example/joinchat/group1"
        } else if ("524901" == cityId) {
            "https://chat.example/joinchat/group2"
        } else if ("703448" == cityId) {
            "https://chat.example/joinchat/group3"
        } else {
            null
        }
    }

    /**
     * Runs on the thread that delivers momentModel changes. It returns early when there is no
     * executor (before start() or after stop()) or when the executor reports it is running.
     */
    private fun updateCloudState() {
        val currentExecutor = executor ?: return
        if (currentExecutor.isRunning()) return
        val momentModel = fragment.win.glModel.momentModel
        val sky = momentModel.weather.sky
        val clouds = sky.clouds.value
        // Only these three sky cloud values count as cloudy; any other value, including null,
        // gives false.
        val cloudy = clouds == "partlyCloudy" || clouds == "fair" || clouds == "mostlyCloudy"
        Threads.get().post { setCloudy(cloudy) }
    }

    /**
     * Dispatches on item.id through a mix of independent ifs and else-if chains; each id matches
     * exactly one branch and unknown ids only close the popup.
     */
    private fun onMenuItemSelected(parentView: AdapterView<*>?, view: View?, index: Int, i: Long) {
        val remoteConfig = HostApp.getInstance().getRemoteConfig()
        val licenseManager = YoModel.licenseManager
        val item = items.get(index);
        // Items of kind 1 ignore clicks and leave the popup open.
        if (item.kind == 1) return

        val id = item.id

        val win = fragment.win

        if (id == 12) {
            // Unlimited, trial and dev builds open the radar directly; everyone else goes through
            // the limited-days promo below.
            if (licenseManager.isUnlimited || licenseManager.isTrial || DebugFlags.isDevBuild) {
                fragment.openRadar()
            }
            else{
                val currentTime = Clock.now()
                var lastRadarTime = Prefs.getLastRadarTime();
                if (DebugFlags.isDebug) {
                    Prefs.setRadarDaysLeft(0);
                }
                val originalDaysLeft = Prefs.getRadarDaysLeft();
                val radarDay = lastRadarTime
                var daysLeft = originalDaysLeft
                // One day is used up only when days remain, a previous radar time exists and
                // Clock.diff reports a nonzero gap to now. For example 3 stored days become 2 and
                // are saved.
                if(daysLeft != 0 && Clock.diff(radarDay, currentTime) != 0L && radarDay != 0L){
                    daysLeft = originalDaysLeft - 1;
                    Prefs.setRadarDaysLeft(daysLeft);
                }
                val promo = RadarPromo(fragment, I18n.get("Radar") + "/" + I18n.get("Map"), I18n.get("See where rain and clouds are moving."), 3)
                promo.setImage(R.drawable.radar_preview)
                promo.setUrl("http://images.example/img/forever/radar_preview", "ru")
                promo.setEnabled(false)
                promo.setDaysLeft(daysLeft)
                // A negative count is reported as an error but still handed to the promo.
                if(daysLeft < 0) {
                    ErrorReporter.setExtra("daysLeft", daysLeft);
                    ErrorReporter.report(Exception("daysLeft < 0"));
                }
                if (DebugFlags.isDebug) {
                    lastRadarTime = 0;
                }
                // The promo is shown when more than 1800000 has passed since lastRadarTime, or
                // when Clock.isNewDay(lastRadarTime) holds and either no days remain or it is a
                // debug build. In debug builds lastRadarTime is zeroed first.
                if (!((daysLeft > 0 && !DebugFlags.isDebug || !Clock.isNewDay(lastRadarTime)) && !(currentTime - lastRadarTime > 1800000))) {
                    promo.show();
                }
                // The promo's action stores the current time through setRadarShownAt, then opens
                // the radar.
                promo.setAction {
                    Prefs.setRadarShownAt(currentTime);
                    fragment.openRadar();
                }

            }
        }
        if (id == 14) {
            win.getScreenshots().share()
        }
        if (id == 15) {
            // Recording starts through the executor, so it runs on the GL thread; after stop() the
            // executor is null and nothing happens.
            executor?.submit { win.getRecorder().start() }
        }
        else if (id == 17) {
            var params: MutableMap<String, String> = HashMap()
            params.put("name", "menu_open_landscape")
            Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)

            fragment.landscapeOrganizerController.open(null, null)
        }
        if (id == 20) {
            fragment.openWeatherSettings()
        }
        if (id == 21) {
            fragment.openLocationSearch()
        }
        if (id == 22) {
            openChatLink()
        }
        if (id == 1) {
            fragment.openOptionsActivity()
        }
        if (id == 2) {
            share()
        } else if (id == 4) {
            updateWeather()
        } else if (id == 5) {
            run {
                var params: MutableMap<String, String> = HashMap()
                params.put("name", "menu_open_wallpaper")
                Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)
            }
            fragment.openLiveWallpaper()
        } else if (id == 10) {
            run {
                var params: MutableMap<String, String> = HashMap()
                params.put("name", "menu_rate")
                Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)
            }
            // The rating is marked before either dialog opens, so Rate leaves the menu on later
            // builds unless Rating.isRatingAllowed() is true.
            Prefs.markRated()
            val fiveStarTrick = remoteConfig.getBooleanParameter("five_star_trick")
            if (!fiveStarTrick) {
                fragment.openRateOrReview()
                return
            } else {
                fragment.fiveStarDialogController.open()
            }
        } else if (id == 11) {
            fragment.supportController.open()
        } else if (id == 16) {
            val url = remoteConfig.getStringParameter("overflow_notification_url")
            // A null URL does nothing; a URL no installed app can open shows a short translated
            // "Error" toast.
            if (url != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                try {
                    getMainActivity().startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(getMainActivity(), I18n.get("Error"), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (id == 18) {
            // With a sale running the billing screen opens directly; otherwise the click is logged
            // with the item's tracking label (an empty string if none) before the billing screen
            // is shown.
            val saleDiscount = remoteConfig.getSaleDiscount();
            if (saleDiscount != 0L) {
                BillingActivity.open(fragment.requireActivity(), false)
            } else {
                val params: MutableMap<String, String> = HashMap();
                params.put("label", item.getTrackingName() ?: "");
                Analytics.logEvent("menu_buy_unlimited_click", params);
                BillingActivity.show(fragment.requireActivity(), 0);
            }
        }


        if (id == 101){
            fragment.testController.runTests()
        }

        if(id == 102){
            debugMenuController.show()
        }

        dismissPopup()
    }

    /**
     * Logs the share action before delegating to the fragment's share controller.
     */
    private fun share() {
        var params: MutableMap<String, String> = HashMap()
        params.put("name", "menu_share")
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)
        fragment.shareController.share()
    }

    /**
     * Used by both the Refresh header button and item id 4; it logs the action and reloads weather
     * data.
     */
    private fun updateWeather() {
        Log.debug("OverflowMenuController.onUpdateWeather()")
        var params: MutableMap<String, String> = HashMap()
        params.put("name", "menu_update_weather")
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)
        fragment.win.loadWeatherData()
    }

    private fun openChatLink() {
        // A null URL means the main city is not one of the mapped ids; this is reported as an
        // error and nothing opens.
        val url = getChatUrl()
        if (url == null) {
            ErrorReporter.report(IllegalStateException("chat url is null"))
            return
        }
        Connectivity.openUrl(url);
    }

    fun openAlarmSettings() {
        Log.debug("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.open(getMainActivity())
    }

    /**
     * Each header button closes the popup before acting, so the next screen or menu is not covered
     * by it.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.alarm -> {
                dismissPopup()
                openAlarmSettings()
            }
            R.id.refresh -> {
                dismissPopup()
                updateWeather()
            }
            R.id.surprise -> {
                dismissPopup()
                surpriseMenuController.showMenu()
            }
        }
    }

    /**
     * Init resources.
     */
    fun start() {
        // The controllers are built here rather than in init because they need the fragment's win.
        val win = fragment.win
        debugMenuController = DebugMenuController(win)
        surpriseMenuController = SurpriseMenu(this)
        // The first cloud check and listener registration run on the GL thread through the
        // executor; the executor is stored only after the task is submitted.
        val executor = ThreadExecutor(win.glThreadController)
        executor.submit {
            // Skipped once stop() has cleared the executor or a later start() has replaced it.
            if (this@OverflowMenuController.executor !== executor || executor.isRunning()) return@submit
            updateCloudState()
            weatherListening = true
            win.glModel.momentModel.onChange.add(weatherListener)
        }
        this.executor = executor
    }

    companion object {
        /**
         * Measures every row with unspecified size specs and returns the largest width; an empty
         * adapter gives 0.
         */
        fun measureMaxWidth(context: Context, adapter: Adapter): Int {
            var maxWidth = 0
            var view: View? = null
            val layout = FrameLayout(context)
            val adapterCount = adapter.count
            for (i in 0..<adapterCount) {
                // The previous row view is passed back as convertView, so an adapter that recycles
                // views measures all rows with one view. The FrameLayout serves only as a parent
                // for inflation and is never shown.
                view = adapter.getView(i, view, layout)
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val last = view.measuredWidth
                if (last > maxWidth) maxWidth = last
            }
            return maxWidth
        }
    }
}
