/*
 * Backs a landscape card with two observable states: the shown landscape item and the action flags
 * derived from it. onActivated recomputes the flags. When the item has no manifest and is not
 * native, it also starts one manifest load. That load's completion fills in the landscape info,
 * recomputes the flags and republishes the item. Check-box items come from the manifest's
 * properties UI, and toggling one writes into the landscape's custom JSON and applies it.
 * locationId must be set before onActivated, because updateFlags reads it.
 */
package app.landscape

import organizer.ActionFlags
import viewmodel.LandscapeViewItem

import androidx.lifecycle.ViewModel

import kotlinx.serialization.json.JsonObject

import i18n.I18n

import core.Log

import properties.CheckBoxPropertyItem
import properties.PropertyItem

import rs.lib.mp.event.EventListener
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeManifestLoadTask
import yo.lib.mp.model.landscape.ui.LandscapeCheckBox
import yo.lib.mp.model.landscape.ui.LandscapePropertiesUi

class LandscapeCardViewModel : ViewModel() {
    val landscapeInfoState = ObservableValue<LandscapeViewItem?>(null)
    /**
     * Holds non-full flags until updateFlags publishes a computed set.
     */
    val flagsState = ObservableValue(ActionFlags(initFull = false))
    private var editMode = false
    /**
     * Non-null only while a manifest load runs; cleared in its finish listener, which limits loads
     * to one at a time.
     */
    private var loadTask: Task? = null
    lateinit var locationId: String

    override fun onCleared() {
        super.onCleared()
        loadTask?.let { task ->
            task.onFinishSignal.removeAll()
            task.cancel()
            loadTask = null
        }
    }

    /**
     * Returns an empty list without a properties UI and throws if no item is set. Only
     * LandscapeCheckBox children become items. itemIndex keeps the child's position in the full
     * children list, so with children [other control, box A, box B] the items get indexes 1 and 2.
     */
    fun getCheckBoxItems(): List<PropertyItem> {
        val propertiesUi = resolvePropertiesUi()
        if (propertiesUi == null) return emptyList()
        val item = checkNotNull(landscapeInfoState.getValue())
        val landscapeInfo = checkNotNull(item.landscapeInfo)

        // Missing custom JSON is treated as empty, so each box falls back to its declared default.
        val customJson = landscapeInfo.customJson ?: JsonObject(emptyMap())
        val result = ArrayList<PropertyItem>()
        propertiesUi.children.forEachIndexed { index, control ->
            if (control !is LandscapeCheckBox) return@forEachIndexed
            val isChecked = JsonUtil.getBoolean(customJson, control.id, control.default)
            result += CheckBoxPropertyItem().apply {
                setChecked(isChecked)
                itemIndex = index
                spinnerItems = I18n.translate(control.label)
            }
        }
        return result
    }

    /**
     * index must be an itemIndex from getCheckBoxItems; a position holding another control type
     * fails the cast. Returns silently if the item, its info or the properties UI is missing.
     */
    fun updateCustomProperty(index: Int, isChecked: Boolean) {
        val item = landscapeInfoState.getValue() ?: return
        val info = item.landscapeInfo ?: return
        val propertiesUi = resolvePropertiesUi() ?: return
        val control = propertiesUi.getChildren().get(index) as LandscapeCheckBox

        Log.debug(TAG, "onLandscapePropertyChanged: ${control.id} -> $isChecked")
        val customProps = JsonUtil.converter.toMutableMap(info.customJson)
        JsonUtil.putBoolean(customProps, control.id, isChecked, control.default)
        // A new JsonObject is assigned from the modified map before the info is applied.
        info.customJson = JsonObject(customProps)
        info.apply()
    }

    /**
     * Throws if no item is set. Returns null when the info is missing or has no manifest.
     * Placeholders are rebuilt on each call with the same six ids, so indexes stay consistent
     * between calls.
     */
    private fun resolvePropertiesUi(): LandscapePropertiesUi? {
        val item = checkNotNull(landscapeInfoState.getValue())
        val landscapeInfo = item.landscapeInfo ?: return null
        return if (editMode && landscapeInfo.hasManifest && landscapeInfo.manifest.propertiesUi == null) {
            // Placeholder check boxes in edit mode when the manifest declares no properties UI.
            LandscapePropertiesUi().apply {
                var i = 0
                while (i < 6) {
                    children.add(LandscapeCheckBox().apply {
                        label = "name $i"
                        default = false
                        id = "id_$i"
                    })
                    i++
                }
            }
        } else if (landscapeInfo.hasManifest) {
            landscapeInfo.manifest.propertiesUi
        } else {
            null
        }
    }

    private fun loadLandscapeInfo() {
        Log.debug(TAG, "loadLandscapeInfo")
        if (loadTask != null) return
        val item = landscapeInfoState.getValue() ?: return

        val task = LandscapeManifestLoadTask(item.landscapeId)
        task.onFinishSignal.add(EventListener.create {
            // On failure nothing is updated, but loadTask is still cleared so a later activation
            // can retry.
            if (task.isSuccess) {
                Log.debug(TAG, "manifest loaded=${task.isSuccess}")
                LandscapeInfoCollection.get(item.landscapeId)?.let { info ->
                    if (item.landscapeInfo == null) {
                        item.landscapeInfo = info
                    }
                    updateFlags()
                    landscapeInfoState.setValue(item)
                }
            }
            loadTask = null
        })
        loadTask = task
        task.start()
    }

    /**
     * Builds a fresh full flag set from the item type, the landscape currently chosen for
     * locationId and the manifest, then publishes it.
     */
    private fun updateFlags() {
        val item = landscapeInfoState.getValue() ?: return
        val isAuthorType = "author" == item.type
        val isRecentType = "recent" == item.type
        val flags = ActionFlags(initFull = true)

        val currentLandscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)

        // Flag 2 is set only when this card shows the location's current landscape and its
        // manifest has surprise menu entries.
        if (currentLandscapeId == item.landscapeId) {
            val landscapeInfo = LandscapeInfoCollection.get(currentLandscapeId)
            val manifest: LandscapeManifest? = if (landscapeInfo != null && landscapeInfo.hasManifest) landscapeInfo.manifest else null
            manifest?.surpriseMenuUi?.let { ui ->
                if (ui.children.isNotEmpty()) {
                    flags.setFlag(2, true)
                }
            }
        }

        // Flag 16 is set for every type except author; 4096 is set for recent and author items.
        flags.setFlag(16, !isAuthorType)
        if (isRecentType || isAuthorType) {
            flags.setFlag(4096, true)
        }

        if (isAuthorType) {
            var wasSkyAutoMasked = false
            val info = item.landscapeInfo
            if (info?.hasManifest == true) {
                if (info.defaultView.manifest.wantSky) {
                    // 128 * 8192 equals 1 shl 20.
                    flags.setFlag(128 * 8192)
                }
                wasSkyAutoMasked = info.defaultView.manifest.wasSkyAutoMasked
                if (wasSkyAutoMasked) {
                    flags.setFlag(1 shl 24, true)
                }
            }
            flags.setFlag(1 shl 16)
            flags.setFlag(1 shl 0)
            // For an author item whose default view was sky auto-masked, flag 1 shl 24 is set and
            // this flag also carries the message.
            flags.setFlag(1 shl 28, true).apply {
                if (wasSkyAutoMasked) {
                    setMessage(I18n.translate("Cut the sky yourself"))
                }
            }
        }
        flagsState.setValue(flags)
    }

    fun onActivated() {
        // Flags are recomputed before the early return, so they are refreshed even when no load is
        // needed.
        updateFlags()
        val item = landscapeInfoState.getValue() ?: return
        val landscapeInfo = item.landscapeInfo
        if (landscapeInfo?.hasManifest == true || LandscapeInfo.isNative(item.landscapeId)) return

        loadLandscapeInfo()
    }

    private companion object {
        const val TAG = "LandscapeOrganizer::LandscapeCardViewModel"
    }
}
