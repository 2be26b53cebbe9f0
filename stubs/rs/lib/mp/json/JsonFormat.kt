// Stand-in for the maker's rs.lib JSON text format, on kotlinx-serialization-json.
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** Turns JSON elements into text. */
object JsonFormat {
    @JvmStatic
    fun encode(element: JsonElement): String = Json.encodeToString(JsonElement.serializer(), element)
}
