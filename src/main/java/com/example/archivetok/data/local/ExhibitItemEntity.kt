package com.example.archivetok.data.local

/**
 * addedAt defaults to construction time in epoch milliseconds; progress starts unwatched.
 */
data class ExhibitItemEntity(
    val id: Long = 0,
    val exhibitId: Long,
    val videoId: String,
    val addedAt: Long = System.currentTimeMillis(),
    val lastWatchedSubIndex: Int = 0,
    val lastWatchedPositionMs: Long = 0,
    val isFullyWatched: Boolean = false
)
