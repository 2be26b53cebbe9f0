package yo.lib.mp.model.repository

import org.json.JSONObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import java.io.File

/**
 * The app's options, one JSON file. Writers change [getJson], call [invalidate] and then [apply],
 * which saves the file (each save is a task announced on [onSaveTaskLaunch]) and dispatches
 * [onChange]. Readers and writers share the one instance.
 */
class Options(private val path: String) {
    @JvmField
    val onChange = Signal<Event>()

    @JvmField
    val onSaveTaskLaunch = Signal<Event>()

    /** Loads the file; the host attaches it before anything reads the options. */
    @JvmField
    var loadTask: Task? = null

    private var json = JSONObject()
    private var invalid = false

    fun getJson(): JSONObject = json

    fun invalidate() {
        invalid = true
    }

    /** Saves and reports the changes made since the last apply. */
    fun apply() {
        if (!invalid) return
        invalid = false
        val task = Task()
        task.name = "Options save"
        onSaveTaskLaunch.dispatch(TaskEvent("launch", task))
        task.start()
        File(path).writeText(json.toString())
        task.done()
        onChange.dispatch(Event("change"))
    }

    /** Reads the file; a missing or broken file leaves the options empty. */
    fun load() {
        val file = File(path)
        json = try {
            if (file.exists()) JSONObject(file.readText()) else JSONObject()
        } catch (e: Exception) {
            JSONObject()
        }
    }

    companion object {
        private var instance: Options? = null

        @JvmStatic
        fun instantiate(path: String): Options {
            val options = Options(path)
            instance = options
            return options
        }

        @JvmStatic
        fun isInstantiated(): Boolean = instance != null

        @JvmStatic
        val read: Options
            get() = checkNotNull(instance) { "Options not instantiated" }

        @JvmStatic
        val write: Options
            get() = read
    }
}
