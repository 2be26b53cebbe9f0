package content

import android.content.Context
import android.net.Uri

/**
 * Tells what a content Uri holds: a landscape file or an image.
 */
object ContentInspector {
    class Result(val isLandscape: Boolean, val isImage: Boolean)

    /** Null when the content cannot be read. */
    @JvmStatic
    fun inspect(context: Context, uri: Uri): Result? {
        val resolver = context.contentResolver
        val type = resolver.getType(uri)
        if (type != null && type.startsWith("image/")) return Result(false, true)
        var name: String? = null
        try {
            resolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) name = cursor.getString(0)
            }
        } catch (e: Exception) {
            return null
        }
        val n = name ?: uri.lastPathSegment ?: return null
        return Result(n.endsWith(".yla"), false)
    }
}
