package com.example.archivetok.data.remote

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * A JSON string becomes a one-element list; an array of strings becomes the list of its elements.
 */
class StringListDeserializer : JsonDeserializer<List<String>?> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<String>? =
        when {
            json.isJsonNull -> null
            json.isJsonArray -> json.asJsonArray.map { it.asString }
            else -> listOf(json.asString)
        }
}
