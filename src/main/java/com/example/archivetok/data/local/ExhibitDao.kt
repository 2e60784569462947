/*
 * Room access to exhibits and their items, including each item's playback progress. insertItem
 * returns -1 when its row is ignored.
 */
package com.example.archivetok.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ExhibitDao {

    /**
     * Oldest exhibit first; the Flow re-emits on every change.
     */
    @Query("SELECT * FROM exhibits ORDER BY createdAt")
    fun getAllExhibits(): Flow<List<ExhibitEntity>>

    /**
     * Returns the row id generated for the new exhibit.
     */
    @Insert
    suspend fun insertExhibit(exhibit: ExhibitEntity): Long

    /** An item already in the exhibit is left as it is. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertItem(item: ExhibitItemEntity): Long

    /**
     * Items come in the order they were added, and the Flow re-emits when the table changes.
     */
    @Query("SELECT * FROM exhibit_items WHERE exhibitId = :exhibitId ORDER BY addedAt")
    fun getItems(exhibitId: Long): Flow<List<ExhibitItemEntity>>

    /**
     * Keyed by the item row's own id, not by exhibitId or videoId, so an unknown id updates no
     * row.
     */
    @Query(
        "UPDATE exhibit_items SET lastWatchedSubIndex = :subIndex, lastWatchedPositionMs = :positionMs, " +
            "isFullyWatched = :fullyWatched WHERE id = :id"
    )
    suspend fun updateProgress(id: Long, subIndex: Int, positionMs: Long, fullyWatched: Boolean)
}
