/*
 * Holds one item parsed by Gson, where title and description go through StringOrListDeserializer
 * and subject through StringListDeserializer rather than default mapping, while year is bound to
 * the "year" key.
 */
package com.example.archivetok.data.model

import com.example.archivetok.data.remote.StringListDeserializer
import com.example.archivetok.data.remote.StringOrListDeserializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * The last four properties mirror ExhibitItemEntity's progress columns and share its defaults of
 * unwatched, index zero and position zero, with exhibitItemId defaulting to null.
 */
data class ArchiveItem(
    val identifier: String,
    @JsonAdapter(StringOrListDeserializer::class)
    val title: String?,
    @JsonAdapter(StringOrListDeserializer::class)
    val description: String?,
    val mediatype: String?,
    @SerializedName("year")
    val year: String?,
    @JsonAdapter(StringListDeserializer::class)
    val subject: List<String>?,
    val exhibitItemId: Long? = null,
    val lastWatchedSubIndex: Int = 0,
    val lastWatchedPositionMs: Long = 0,
    val isFullyWatched: Boolean = false
)
