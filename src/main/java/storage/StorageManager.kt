package storage

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import app.host.HostApp
import ui.Permission
import java.io.File

/**
 * Where the app keeps its landscape files: app storage under scoped storage (API 29+), with a
 * one-time migration from the old shared folder.
 */
object StorageManager {
    @JvmStatic
    val isScopedStorage: Boolean
        get() = Build.VERSION.SDK_INT >= 29

    /** Which storage permissions the app holds. */
    @JvmStatic
    val permissions = Permissions()

    private val storage = Storage()

    @JvmStatic
    fun getStorage(): Storage = storage

    class Permissions {
        fun get(permission: Permission): Boolean {
            val context = HostApp.getInstance().context
            return when (permission) {
                Permission.STORAGE -> ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    class Storage {
        private val prefs
            get() = HostApp.getInstance().context.getSharedPreferences("storage", 0)

        /** The old shared landscape folder, or null when there is none. */
        @Suppress("DEPRECATION")
        val legacyDir: File?
            get() {
                val dir = File(Environment.getExternalStorageDirectory(), "YoWindow/landscapes")
                return if (dir.isDirectory) dir else null
            }

        fun isMigrated(): Boolean = prefs.getBoolean("migrated", false) || legacyDir == null

        fun markMigrated() {
            prefs.edit().putBoolean("migrated", true).apply()
        }

        /** The old folder can be read, so its files can be moved. */
        fun canMigrate(): Boolean = legacyDir?.canRead() ?: false

        /** Removes leftover partial copies from an interrupted migration. */
        fun cleanup() {
            val dir = File(HostApp.getInstance().context.filesDir, "landscapes")
            dir.listFiles()?.forEach { if (it.name.endsWith(".part")) it.delete() }
        }
    }
}
