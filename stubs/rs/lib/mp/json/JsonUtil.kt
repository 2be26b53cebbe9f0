// Stand-in for the maker's rs.lib JSON helpers on kotlinx-serialization-json: read and write values.
package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Helpers for kotlinx JSON objects. */
object JsonUtil {
    /** Copies JSON objects into maps that can be changed. */
    object Converter {
        fun toMutableMap(json: JsonObject?): MutableMap<String, JsonElement> = json?.toMutableMap() ?: LinkedHashMap()
    }

    val converter = Converter

    /** The boolean under [key], or [default] when it is missing or not a boolean. */
    fun getBoolean(json: JsonObject?, key: String, default: Boolean): Boolean {
        val element = json?.get(key) ?: return default
        return (element as? JsonPrimitive)?.booleanOrNull ?: default
    }

    /** Stores [value] under [key]; a value equal to [default] is removed instead. */
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean, default: Boolean) {
        if (value == default) {
            map.remove(key)
        } else {
            map[key] = JsonPrimitive(value)
        }
    }
}
