/*
 * Runs the landscape for a window and tracks trial days for premium landscapes the user can't
 * otherwise access. checkLandscapeTrial filters out cases that need no tracking. updateTrial then
 * counts down one day whenever more than a day has passed since the stored timestamp, saves the
 * info and may run a trial offer script. Once a landscape loads, every stage change is saved on
 * the main thread through reviewListener, and onDispose unhooks that listener.
 */
package app.landscape2

import yo.lib.mp.gl.landscape.core.LandscapeContext
import yo.lib.mp.gl.landscape.core.LandscapeController
import timing.Clock
import app.main.MainFragment
import app.host.HostApp
import app.guide.LandscapeTrialScript
import core.ErrorReporter
import core.Log
import platform.Platform
import prefs.Features
import prefs.Prefs
import prefs.Saver
import rs.lib.mp.event.EventListener
import app.preload.YoWindow
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.repository.Options

class LandscapeTrialController(private val window: YoWindow, landscapeContext: LandscapeContext) : LandscapeController(landscapeContext) {
    private val reviewListener: EventListener<Any>

    /**
     * Sets the model's name and type, takes its mode from the window role, and skips loading
     * unless the platform is headless.
     */
    init {
        val model = model()
        model.name = "App"
        model.type = "clip"
        model.mode = window.role
        model.setSkipLoading(!Platform.isHeadless)
        // Saving is posted to the main thread whatever thread dispatches onChange.
        // Options.write.apply() then persists the options after the stage is saved.
        this.reviewListener = object : EventListener<Any> {
            public override fun onEvent(e: Any?) {
                val contextStage = landscape().context.stage
                Platform.getInstance().getMainThreadController().post {
                    Saver.save(contextStage)
                    Options.write.apply()
                }
            }
        }
    }

    private fun updateTrial(landscapeId: String) {
        val info = LandscapeInfoCollection.get(landscapeId)
        if (info == null) {
            throw IllegalStateException("Required value was null.")
        }
        var trialDaysCounter = info.getTrialDaysCounter()
        var notify = false
        // A negative counter is reported and clamped to 0, which later forces notify to true.
        if (trialDaysCounter < 0) {
            ErrorReporter.report(IllegalStateException("trialDaysCounter is negative, fixed"))
            trialDaysCounter = 0
        }
        val oldTimestamp = info.getTrialTimestamp()
        val currentTimestamp = Clock.now()
        if (!Clock.isUnset(oldTimestamp)) {
            // One trial day is used up once more than a day has passed since the last count
            val delta = currentTimestamp - oldTimestamp
            // 24 * 3600 * 1000 = 86,400,000 ms. For example, a counter of 3 after 30 hours becomes
            // 2 with a new timestamp, and notify is set unless the trial is rewarded.
            if (delta > 24 * 3600 * 1000 && trialDaysCounter > 0) {
                trialDaysCounter--
                info.setTrialDaysCounter(trialDaysCounter)
                info.setTrialTimestamp(currentTimestamp)
                notify = trialDaysCounter != 0 && !info.isRewardedTrial()
            }
        } else {
            // No timestamp was stored, so this first check always notifies.
            notify = true
        }
        // A timestamp lying in the future is also reset, so a clock set back can't keep delta
        // negative.
        if (Clock.isUnset(oldTimestamp) || oldTimestamp > currentTimestamp) {
            info.setTrialTimestamp(currentTimestamp)
        }
        info.setTrialDaysCounter(trialDaysCounter)
        info.apply()
        // A counter of 0 always notifies, even when the decrement above left notify false.
        notify = trialDaysCounter == 0 || notify

        val name = if (info.hasManifest) info.getManifest().getName() else "?"
        Log.d("$name, oldTimestamp=${Clock.format(oldTimestamp)}, trialDaysCounter=${info.getTrialDaysCounter()}, notify=$notify")

        if (notify) {
            if (window.fragment is MainFragment) {
                // Shown only when the window hosts a MainFragment. The second argument tells
                // whether no timestamp existed before this check.
                showTrialOffer(landscapeId, Clock.isUnset(oldTimestamp))
            }
        }
    }

    private fun showTrialOffer(landscapeId: String, expired: Boolean) {
        val mainFragment = window.fragment as MainFragment
        val info = LandscapeInfoCollection.get(landscapeId)
        if (info == null) {
            throw IllegalStateException("Required value was null.")
        }
        val guideController = mainFragment.guideController
        guideController.runScript(LandscapeTrialScript(guideController, info.id))
    }

    override fun onLandscapeLoaded(landscape: Landscape) {
        super.onLandscapeLoaded(landscape)

        landscape().name = "App"

        val contextStage = landscape().context.stage
        Saver.setup(contextStage)
        contextStage.onChange.add(this.reviewListener)
    }

    override fun onDispose() {
        val stage = model().stage
        if (stage.onChange.has(this.reviewListener)) {
            stage.onChange.remove(this.reviewListener)
        }
        super.onDispose()
    }

    override fun checkLandscapeTrial(landscapeId: String) {
        // One fixed landscape id is never tracked, and windows with role 2 skip tracking too.
        if (landscapeId == "com.yowindow.sky") return

        val homeId = HostApp.getInstance().model.locationManager.selectedId
        val homeLandscapeId = HostApp.getInstance().landscapeManager.findLandscapeIdForLocationId(homeId)
        val isRandom = (homeLandscapeId == "#random")
        if (this.window.role == 2) return

        val info = LandscapeInfoCollection.get(landscapeId)
        if (info == null) {
            throw IllegalStateException("Required value was null.")
        }
        val license = YoModel.licenseManager
        // The random-landscape setting, or a native landscape under a license that allows all
        // native ones, gives access without a trial.
        val isAccessible = isRandom || (info.isNative() && license.allNativeLandscapesAllowed())
        // Tracking needs a premium landscape, a free license, no feature block and a trial already
        // begun: a counter of 0 with no timestamp is skipped.
        if (info.isPremium() && license.isFree &&
                !Features.isBlocked() &&
                !isAccessible &&
                (info.getTrialDaysCounter() != 0 || !Clock.isUnset(info.getTrialTimestamp())))
        {
            updateTrial(landscapeId)
        }
    }

    override fun applyWindowSettings() {
        val locked = Prefs.isLocked()
        if (!Platform.isHeadless) {
            // The lock state is read first, then setSkipLoading runs on the landscape's own thread
            // controller.
            landscape().threadController.post(object : Runnable {
                public override fun run() {
                    landscape().context.setSkipLoading(locked)
                }
            })
        }
    }

    protected override fun createModel() = this.window.accelerometerController
}
