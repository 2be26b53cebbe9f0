package text

/** Creates GL text fields in a font style. */
object TextFieldFactory {
    @JvmStatic
    fun create(style: FontStyle): TextField = TextField(style)
}
