package i18n

import android.text.TextUtils
import android.view.View
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import java.util.Locale

/**
 * The app's texts. They are written in English and no translation table ships with the app, so
 * a text translates to itself; the device's locale still decides the layout direction and language.
 */
object I18n {
    /** Marks untranslated texts while laying out (off). */
    @JvmField
    var debug = false

    /** Dispatched when the locale changes (the texts are English only, so it stays quiet). */
    @JvmField
    val onLocaleChange = Signal<Event>()

    /** The device's locale. */
    private val locale: Locale get() = Locale.getDefault()

    /** Right-to-left layout for the current locale. */
    @JvmStatic
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun translate(text: String): String = text

    @JvmStatic
    fun get(text: String): String = text

    /** The translation of [text], or null when there is none. */
    @JvmStatic
    fun find(text: String): String? = text

    /** Translates [text] and puts [args] in place of {0}, {1}... */
    @JvmStatic
    fun format(text: String, vararg args: String): String {
        var s = translate(text)
        for (i in args.indices) s = s.replace("{$i}", args[i])
        return s
    }

    /** The current locale's language code, e.g. "en". */
    @JvmStatic
    fun getLocale(): String = locale.language

    /** The language code of a locale code, e.g. "ru" for "ru_RU" or "RU". */
    @JvmStatic
    fun getLanguage(code: String): String = Locale.forLanguageTag(code.replace('_', '-')).language
}

/** Short form of [I18n.translate]. */
fun translate(text: String): String = I18n.translate(text)
