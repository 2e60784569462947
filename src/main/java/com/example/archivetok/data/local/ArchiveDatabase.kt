/*
 * Declares the Room database of bookmarks, exhibits and exhibit items, with one DAO for each area.
 */
package com.example.archivetok.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Changing an entity needs a version bump and a migration, or Room fails when it opens an existing
 * file.
 */
@Database(
    entities = [BookmarkEntity::class, ExhibitEntity::class, ExhibitItemEntity::class],
    version = 1,
    exportSchema = false
)
abstract class ArchiveDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun exhibitDao(): ExhibitDao
}
