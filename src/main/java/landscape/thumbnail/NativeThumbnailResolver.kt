package landscape.thumbnail

/**
 * Thumbnails of the landscapes shipped with the app live in its assets, one folder a landscape.
 */
object NativeThumbnailResolver {
    private const val PREFIX = "com.yowindow."

    /**
     * "com.yowindow.village" gives "file:///android_asset/landscape/village/thumbnail.jpg"; an id
     * of another kind gives null.
     */
    @JvmStatic
    fun resolve(landscapeId: String): String? {
        if (!landscapeId.startsWith(PREFIX)) return null
        val name = landscapeId.substring(PREFIX.length)
        if (name.isEmpty()) return null
        return "file:///android_asset/landscape/$name/thumbnail.jpg"
    }
}
