package app.main

import android.net.Uri
import android.view.View
import core.Executable
import core.Log
import landscape.importing.LandscapeImportTask
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import status.StatusController
import util.Logger
import util.ThreadController
import yo.lib.gl.stage.OpenLandscapeTask

class MainFragment : BaseFragment() {

    /**
     * Hides the view whatever value the event carries.
     */
    private class HideViewListener(private val view: View) : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            view.visibility = View.GONE
        }
    }

    private class FilePurgeFinishListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            Log.trace("FilePurgeManager.runningFileTasks.finish")
        }
    }

    private class FilePurgeStartListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            Logger.trace("FilePurgeManager.runningFileTasks.start")
        }
    }

    private class LandscapeImportTaskBuilder(
        private val uri: Uri,
        private val mainFragment: MainFragment
    ) : TaskBuilder {
        override fun build(): Task {
            val importTask = LandscapeImportTask(uri)
            // The finish listener is attached when the task is built, so every task this builder
            // creates reports its result.
            importTask.onFinishSignal.add(LandscapeImportFinishListener(importTask, mainFragment))
            return importTask
        }
    }

    private class LandscapeImportFinishListener(
        private val importTask: LandscapeImportTask,
        private val mainFragment: MainFragment
    ) : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Errors, cancellation and disposal are all checked before mainFragment.win is
            // touched. A failed or cancelled import opens nothing.
            if (importTask.error != null) {
                Log.error("landscape import error")
                return
            }
            if (importTask.isCancelled) return
            if (mainFragment.isDisposed()) return
            val uri = importTask.resultUri
            // A landscape that is still being opened is replaced by the imported one
            val runningTask = mainFragment.openLandscapeTask
            if (runningTask != null && runningTask.isRunning) {
                runningTask.cancel()
            }
            val landscapeId = uri.toString()
            Log.log("MainFragment", "importing landscape finished - $uri")
            val landscapeContext = mainFragment.win.glController.renderer.stageModel.landscapeContext
            val task = OpenLandscapeTask(landscapeContext, landscapeId)
            // Kept on the fragment so that a later import can find this task and cancel it while
            // it is still running.
            mainFragment.openLandscapeTask = task
            task.isPreview = false
            mainFragment.win.glController.taskQueue.add(task, true)
            // Selection is posted to the main thread and runs later, so disposal is checked again
            // when it runs.
            ThreadController.instance.mainThread.post(SelectImportedLandscapeAction(mainFragment, landscapeId))
        }
    }

    private class SelectImportedLandscapeAction(
        private val mainFragment: MainFragment,
        private val landscapeId: String
    ) : () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            mainFragment.win.model.locationManager.mainSelectLandscape(landscapeId)
        }
    }

    private class SelectLandscapeAction(
        private val mainFragment: MainFragment,
        private val landscapeId: String
    ) : () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            // Does nothing when the landscape is already the main resolved one, so it is not
            // selected a second time.
            if (mainFragment.win.model.locationManager.getMainResolvedId() == landscapeId) return
            mainFragment.landscapeSelector.select(landscapeId)
        }
    }

    private class ImportPreparedListener(
        private val mainFragment: MainFragment,
        private val uri: Uri
    ) : EventListener<Event> {
        override fun onEvent(event: Event) {
            // This is called before the disposal check, so it runs even after the fragment is
            // disposed. Only the import task is skipped.
            mainFragment.onLandscapeImportPrepared()
            if (mainFragment.isDisposed()) return
            mainFragment.runTask(mainFragment.createLandscapeImportTaskBuilder(uri), true)
        }
    }

    private class DeferredCheckRunnable(private val mainFragment: MainFragment) : Executable {
        override fun run() {
            // The deferred check is dropped once the fragment is disposed.
            if (mainFragment.isDisposed()) return
            mainFragment.runDeferredCheck()
        }
    }

    private class NoOpListener : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // NOOP
        }
    }

    private class NoOpOtherEventListener : EventListener<StatusController.StatusEvent> {
        override fun onEvent(event: StatusController.StatusEvent) {
            // NOOP
        }
    }

    private class NoOpStatusEventListener : EventListener<StatusController.StatusEvent> {
        override fun onEvent(event: StatusController.StatusEvent) {
            // NOOP
        }
    }

    private class LocationButtonAction(private val mainFragment: MainFragment) : () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            // A stopped activity gets no location search. The request is only logged.
            if (mainFragment.isStopped()) {
                Logger.log("MainFragment", "onLocationButtonAction: activity is stopped. Skippig ...")
                return
            }
            mainFragment.startLocationSearch()
        }
    }

    private class MainInfoAction(private val mainFragment: MainFragment): () -> Unit {
        override fun invoke() {
            if (mainFragment.isDisposed()) return
            // A null main info here throws IllegalStateException instead of passing null to
            // setMainLocationInfo.
            val mainInfo = mainFragment.win.model.locationManager.getMainInfo() ?: throw IllegalStateException("Required value was null.")
            mainFragment.setMainLocationInfo(mainInfo)
        }
    }

}
