package migration

import app.host.HostApp
import rs.lib.mp.task.Task
import java.io.File

/**
 * Moves the app's landscapes from the old shared folder into app storage.
 */
class StorageMigrationTask : Task() {
    init {
        name = "StorageMigrationTask"
    }

    override fun doStart() {
        val context = HostApp.getInstance().context
        val target = File(context.filesDir, "landscapes")
        target.mkdirs()
        val source = storage.StorageManager.getStorage().legacyDir
        source?.listFiles()?.forEach { f ->
            if (f.isFile) f.copyTo(File(target, f.name), overwrite = true)
        }
        storage.StorageManager.getStorage().markMigrated()
        done()
    }

    companion object {
        /** Migration is needed while the old folder may be read (the permission is granted) and was not migrated. */
        @JvmStatic
        fun isRequired(permissionGranted: Boolean): Boolean {
            return permissionGranted && !storage.StorageManager.getStorage().isMigrated()
        }
    }
}
