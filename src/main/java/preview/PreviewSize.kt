package preview

/**
 * Size in px of the square preview images, and the inset of an icon drawn on them.
 */
object PreviewSize {
    @JvmStatic
    val size = 256

    @JvmStatic
    val margin = 64
}
