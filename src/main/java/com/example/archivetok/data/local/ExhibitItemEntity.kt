package com.example.archivetok.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * addedAt defaults to construction time in epoch milliseconds; progress starts unwatched.
 * An item appears once per exhibit.
 */
@Entity(tableName = "exhibit_items", indices = [Index(value = ["exhibitId", "videoId"], unique = true)])
data class ExhibitItemEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val exhibitId: Long,
    val videoId: String,
    val addedAt: Long = System.currentTimeMillis(),
    val lastWatchedSubIndex: Int = 0,
    val lastWatchedPositionMs: Long = 0,
    val isFullyWatched: Boolean = false
)
