// Stand-in for the maker's bitmap registry: keeps no bitmaps, so nothing is ever left over.
package graphics

object BitmapManager {
    private val items = LinkedHashMap<String, Any>()

    @JvmStatic
    fun hasItems(): Boolean = items.isNotEmpty()

    @JvmStatic
    fun dump(): String = items.keys.joinToString("\n")
}
