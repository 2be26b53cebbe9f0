package tvapp

import permission.PermissionCallback

import app.landscape2.LandscapeTrialController
import app.preload.YoWindow
import engine.WindowEngine

import rs.lib.mp.event.EventListener


import systemui.SystemUi

import yo.tv.TvFragment

class TvAppHost(fragment: TvFragment) : YoWindow(fragment.requireActivity(), "tvApp") {
    private val eventListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // Every fragment event, whatever its value, dispatches idleSignal.
            idleSignal.dispatch()
        }
    }

    init {
        this.fragment = fragment
        // Removed in dispose, which must run to detach this listener.
        fragment.eventSignal.add(eventListener)
    }

    /** The engine is built on the GL side the launch task made, before YoWindow attaches it. */
    override fun afterPreload() {
        controller = WindowEngine(startTask!!)
        super.afterPreload()
    }

    /**
     * The TV screen builds no landscape view: the window's own landscape controller shows the
     * preloaded landscape, made before YoWindow attaches the engine.
     */
    override fun onGlReady() {
        val task = startTask!!
        if (!task.isCancelled) {
            val c = LandscapeTrialController(this, task.landscapeContext).apply { onLandscapeLoaded(task.landscape) }
            engine!!.stageController().setLandscapeController(c)
        }
        super.onGlReady()
    }

    override fun onUiFlagsChanged(flags: Int) {
        val activity = fragment.requireActivity()
        // The flags argument is unused. SystemUi recomputes the state from the activity.
        SystemUi.update(activity)
    }

    /**
     * The cast relies on the fragment set in init being a TvFragment.
     */
    override fun requestPermission(callback: PermissionCallback) {
        (fragment as TvFragment).handlePermissionCallback(callback)
    }

    override fun onDispose() {
        (fragment as TvFragment).eventSignal.remove(eventListener)
        super.onDispose()
    }

    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        (fragment as TvFragment).requestPermissions(permissions, callback)
    }
}
