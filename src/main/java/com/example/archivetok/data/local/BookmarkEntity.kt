package com.example.archivetok.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A bookmarked item, with what the bookmarks view shows of it.
 */
@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey val identifier: String,
    val title: String?,
    val description: String?,
    val mediatype: String?,
    val year: String?,
    val addedAt: Long = System.currentTimeMillis()
)
