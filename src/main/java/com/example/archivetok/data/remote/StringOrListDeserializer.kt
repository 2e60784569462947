package com.example.archivetok.data.remote

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * A JSON string stays as it is; an array of strings becomes its elements joined by line breaks.
 */
class StringOrListDeserializer : JsonDeserializer<String?> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): String? =
        when {
            json.isJsonNull -> null
            json.isJsonArray -> json.asJsonArray.joinToString("\n") { it.asString }
            else -> json.asString
        }
}
