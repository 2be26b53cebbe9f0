/*
 * Shows a menu of surprises for the selected landscape and runs the chosen one. showMenu rebuilds
 * the item list on every call: entries from the landscape manifest come first, numbered from 100
 * and mapped to surprise ids in itemIds, then fixed entries, some of them only under conditions.
 * The dialog is created on the first call and reused afterwards. A tap is logged to analytics and
 * routed through dispatchAction. Actions that touch the landscape are posted to the host's GL
 * thread controller and dropped if it is already disposed.
 */
package app.main

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.host.HostApp
import core.Analytics
import core.DebugFlags
import i18n.I18n
import core.AnalyticsEvents
import core.Log
import portal.FootballPortal
import yo.app.R
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.util.Locale

class SurpriseMenu(private val host: OverflowMenuController) {
    val uiThread get() = hostScreen.glThreadController
    val hostScreen get() = host.getFragment().win
    private var dialog: AlertDialog? = null
    private val items = ArrayList<SurpriseItem>()
    private lateinit var surpriseMenuAdapter: SurpriseMenuAdapter
    private var itemIds: MutableMap<Int, String> = LinkedHashMap()

    private fun showAmelie() {
        uiThread.post {
            if (uiThread.isDisposed()) return@post
            hostScreen.engine!!.stageController().landscapeController().landscape().startSurprise("amelie")
        }
    }

    private fun showFiesta() {
        uiThread.post {
            if (uiThread.isDisposed()) return@post
            hostScreen.engine!!.stageController().landscapeController().landscape().startSurprise("fiesta")
        }
    }

    private fun openPromoLink() {
        val activity = hostScreen.getActivity()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(LINK_FILLWORDS))
        // If no app can open the link, a translated error toast is shown; any other failure is
        // only logged. The analytics event below is logged whether or not the launch worked.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, I18n.translate("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.error(e)
        }
        val params = HashMap<String, String>()
        params["name"] = "fillwords_menu_item_tap"
        Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)

    }

    private fun showFootball() {
        uiThread.post {
            if (uiThread.isDisposed()) return@post
            val cPortal = hostScreen.portalController
            // A portal is created only when none is set, so repeated taps do not stack portals.
            if (cPortal.getPortal() == null) {
                FootballPortal(hostScreen).also {cPortal.setPortal(it)}
            }
        }
    }

    private fun dispatchAction(menuItemId: Int) {
        // Fixed ids run their own action here. Manifest ids are not in this when and are resolved
        // through itemIds instead; with two manifest children, for example, ids 100 and 101 start
        // those two surprises.
        when (menuItemId) {
            ID_FOOTBALL_PORTAL -> showFootball()
            ID_FIESTA -> showFiesta()
            ID_AMELIE -> showAmelie()
            ID_OPEN_STORE_PAGE -> openStorePage()
            ID_OPEN_FILLWORDS -> openPromoLink()
        }
        val id = itemIds[menuItemId]
        if (id != null) {
            uiThread.post {
                if (uiThread.isDisposed()) return@post
                hostScreen.engine!!.stageController().landscapeController().landscape().startSurprise(id)
            }
        }
    }

    private fun openStorePage() {
        val activity = hostScreen.getActivity()
        val url = "https://play.google.com/store/apps/details?id=com.example.frostsphere"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, I18n.translate("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    fun showMenu() {
        val settings = HostApp.getInstance().getRemoteConfig()
        items.clear()
        // Both checks throw if no location is selected or its landscape has no info.
        val locationId = checkNotNull(YoModel.locationManager.selectedId)
        val landscapeInfo = checkNotNull(LandscapeInfoCollection.get(YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)))
        if (landscapeInfo.hasManifest) {
            val surprisesYml = landscapeInfo.manifest.surpriseMenuUi
            itemIds.clear()
            // Numbering starts at 100, above every fixed id in the companion, so manifest ids and
            // fixed ids cannot collide.
            var id = 100
            val children = surprisesYml?.children
            if (children != null) {
                for (child in children) {
                    itemIds[id] = child.id
                    val item = SurpriseItem(id, -1, I18n.translate(child.label))
                    item.emoji = child.emoji
                    items.add(item)
                    id++
                }
            }
        }
        var item = SurpriseItem(ID_FOOTBALL_PORTAL, -1, I18n.translate("Football"))
        item.emoji = "\u26BD"
        items.add(item)
        item = SurpriseItem(ID_FIESTA, -1, I18n.translate("Fiesta"))
        item.emoji = "\uD83C\uDF88"
        items.add(item)
        // The Amelie entry is offered only when the host reports cloudy weather.
        if (host.isCloudy()) {
            item = SurpriseItem(ID_AMELIE, -1, I18n.translate("Amelie"))
            item.emoji = "\u2601"
            items.add(item)
        }
        val licenseManager = YoModel.licenseManager
        // The store-page promotion appears only for a free, non-trial license, outside one
        // particular store, and with neither ad debug flag set. The second promotion also needs a
        // remote-config switch.
        if (licenseManager.isFree && !licenseManager.isTrial && YoModel.store !== Store.HUAWEI &&
                !DebugFlags.noAds && !DebugFlags.noCrossPromo) {
            var name = checkNotNull(I18n.getLocale())
            name = I18n.getLanguage(name)
            // The locale's language picks the promoted name: Russian gets the Cyrillic spelling,
            // and any other language gets the Latin one.
            name = if ("ru" == name.lowercase(Locale.getDefault())) "Фрост Сфера" else "Frost Sphere"
            val title = name + " - " + I18n.translate("Ad")
            item = SurpriseItem(ID_OPEN_STORE_PAGE, -1, title)
            item.emoji = "\uD83C\uDF84"
            items.add(item)
            if (settings.getBooleanParameter("fillwords_show_menu_item")) {
                val title = "Игра в слова" + " - " + I18n.translate("Ad")
                item = SurpriseItem(ID_OPEN_FILLWORDS, -1, title)
                item.iconResId = R.drawable.fillwords_72x72
                item.useIcon = true
                items.add(item)
            }
        }
        // The adapter and the dialog are made once. Later calls only tell the adapter that the
        // data changed and show the same dialog again, so items must stay the list the adapter was
        // built with.
        if (dialog == null) {
            surpriseMenuAdapter = SurpriseMenuAdapter(host.getMainActivity(), items)
            val res = SurpriseDialog.createSurpriseDialog(host.getMainActivity(), surpriseMenuAdapter) { position: Int ->
                val item = items[position]
                val tag = item.id
                val params = HashMap<String, String>()
                params["name"] = "menu_surprise"
                Analytics.logEvent(AnalyticsEvents.CATEGORY_ACTION, params)
                dispatchAction(tag)
            }.also {dialog = it}
            res.show()
        } else {
            surpriseMenuAdapter.notifyDataSetChanged()
            dialog!!.show()
        }
    }

    companion object {
        /**
         * Fixed ids stay below 100, the first id given to manifest entries.
         */
        private const val ID_OPEN_FILLWORDS = 12

        private const val ID_OPEN_STORE_PAGE = 11

        private const val ID_AMELIE = 3
        private const val ID_FIESTA = 2
        private const val ID_FOOTBALL_PORTAL = 1

        private const val LINK_FILLWORDS = "https://redirect.appmetrica.yandex.com/serve/YOUR_TRACKING_ID"
    }

}
