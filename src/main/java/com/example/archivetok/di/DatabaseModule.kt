/*
 * Builds the single Room database file and hands out its two DAOs. ArchiveTokApp calls these
 * inside lazy providers.
 */
package com.example.archivetok.di

import android.content.Context
import androidx.room.Room
import com.example.archivetok.data.local.ArchiveDatabase
import com.example.archivetok.data.local.BookmarkDao
import com.example.archivetok.data.local.ExhibitDao

object DatabaseModule {

    /**
     * build() does not open the file; Room opens it on the first query.
     */
    fun provideDatabase(context: Context): ArchiveDatabase =
        Room.databaseBuilder(context, ArchiveDatabase::class.java, "archive_tok.db").build()

    fun provideBookmarkDao(database: ArchiveDatabase): BookmarkDao = database.bookmarkDao()

    fun provideExhibitDao(database: ArchiveDatabase): ExhibitDao = database.exhibitDao()
}
