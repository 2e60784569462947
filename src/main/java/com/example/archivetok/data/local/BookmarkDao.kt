/*
 * Room access to the bookmarks table, read newest first.
 */
package com.example.archivetok.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BookmarkDao {

    /**
     * The Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM bookmarks ORDER BY addedAt DESC")
    fun getAll(): Flow<List<BookmarkEntity>>

    /**
     * Saving an identifier that already exists replaces its row, including addedAt, so a
     * re-bookmark moves to the top.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmark: BookmarkEntity)

    @Query("DELETE FROM bookmarks WHERE identifier = :identifier")
    suspend fun delete(identifier: String)
}
