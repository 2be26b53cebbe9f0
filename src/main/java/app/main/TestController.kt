/*
 * Debug helpers that drive the main fragment's controllers. They open landscape cards by id, open
 * the landscape organizer, and show a modal demo page from the guide. runTests does its work only
 * when the tests debug flag is on, yet logs that it finished either way.
 */
package app.main

import android.os.Bundle
import app.window.AppWindow
import core.DebugFlags
import guide.DemoPage
import core.Log
import prefs.Prefs
import java.util.Random

/**
 * For testing purposes
 */

class TestController(private val fragment: MainFragment) {
    private val rnd = Random()

    private val host: AppWindow
        get() = fragment.win

    fun onPause() {
    }

    fun runTests() {
        if (DebugFlags.testsEnabled) {
            host.glThreadController.post(object : Runnable {
                override fun run() {
                }
            })
            returnToLandscapeList()
        }
        Log.debug("TestController", "test: finished!")
    }

    fun markUpgraded() {
        Prefs.setBoolean("upgraded_to_2_29_10", false)
    }

    fun showDemoPage() {
        val guideController = fragment.guideController
        val page = DemoPage(guideController)
        page.isModal = true
        page.showCloseButton = true
        page.isDemo = true
        guideController.showPage(page)
    }



    fun openLandscapeByUrl() {
        val id = "http://landscape.example/l/2460"
        val controller = fragment.landscapeCardController
        controller.openLandscapeCard(id, null)
    }

    fun openSkyLandscape() {
        val id = "http://landscape.example/l/sky#commento-798a2f5815caf91fba3b658cb976f1c915b43bdb30f0e5e75c2791751c4fbe1b"
        fragment.landscapeCardController.openFromUrlWithComment(id)
    }

    private fun showLandscapeList() {
        // The busy counter is raised before the organizer opens, as in openScrolledLandscape.
        fragment.incrementBusyCounter()
        fragment.landscapeOrganizerController.open(null, null)
    }

    fun openScrolledLandscape() {
        val bundle = Bundle()
        // The extras name the landscape to scroll to and set the scroll-to-middle flag.
        bundle.putString("extra_scroll_to_landscape", "http://landscape.example/l/2866")
        bundle.putBoolean("extra_scroll_to_middle", true)
        fragment.incrementBusyCounter()
        fragment.landscapeOrganizerController.open(bundle, null)
    }

    private fun returnToLandscapeList() {
        showLandscapeList()
    }
}
