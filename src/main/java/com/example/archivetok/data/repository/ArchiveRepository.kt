/*
 * Sits between the UI and both data sources. It builds archive search queries, turns item metadata
 * into playable download addresses, and passes bookmark and exhibit work to the two Room DAOs.
 * Exhibit items join both sides: their rows hold only ids and progress, so each emission fetches
 * titles from the network. Room Flows are returned as they are, so callers collect them for live
 * updates.
 */
package com.example.archivetok.data.repository

import android.net.Uri
import com.example.archivetok.data.local.BookmarkDao
import com.example.archivetok.data.local.BookmarkEntity
import com.example.archivetok.data.local.ExhibitDao
import com.example.archivetok.data.local.ExhibitEntity
import com.example.archivetok.data.local.ExhibitItemEntity
import com.example.archivetok.data.model.ArchiveItem
import com.example.archivetok.data.model.MetadataResult
import com.example.archivetok.data.model.ResponseData
import com.example.archivetok.data.remote.ArchiveService
import com.example.archivetok.di.NetworkModule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ArchiveRepository(
    private val archiveService: ArchiveService,
    private val bookmarkDao: BookmarkDao,
    private val exhibitDao: ExhibitDao
) {

    /**
     * One page of the feed: films or audio, narrowed to items with any of the tags as a subject
     * and to items matching every search word.
     */
    suspend fun searchItems(isAudioMode: Boolean, tags: Set<String>, query: String, page: Int): ResponseData {
        // Clauses are joined with AND. For example, audio mode with tags {jazz, blues} and query "
        // piano " gives mediatype:(audio) AND subject:("jazz" OR "blues") AND (piano), with the
        // tags in the set's iteration order.
        val clauses = mutableListOf(if (isAudioMode) "mediatype:(audio)" else "mediatype:(movies)")
        if (tags.isNotEmpty()) clauses += tags.joinToString(" OR ", "subject:(", ")") { "\"$it\"" }
        // The parentheses keep any operators in the query inside this one clause. A blank query
        // adds no clause.
        if (query.isNotBlank()) clauses += "(${query.trim()})"
        // Asks for PAGE_SIZE rows per call, and page is passed through unchanged.
        return archiveService.search(clauses.joinToString(" AND "), SEARCH_FIELDS, PAGE_SIZE, page).response
    }

    /**
     * The item's playable files (MP4 films, MP3 audio) as download addresses in name order, with
     * its reviews.
     */
    suspend fun getMetadata(identifier: String): MetadataResult {
        val response = archiveService.getMetadata(identifier)
        // Uri.encode keeps "/", so files in subfolders keep their path, while the identifier is
        // inserted as given. Files a.mp4, b.MP3 and c.ogv give two addresses, a.mp4 then b.MP3.
        // Sorting is plain string order, so upper-case names come before lower-case ones.
        val urls = response.files
            .filter { file -> MEDIA_EXTENSIONS.any { file.name.endsWith(it, ignoreCase = true) } }
            .sortedBy { it.name }
            .map { "${NetworkModule.baseUrl}download/$identifier/${Uri.encode(it.name, "/")}" }
        // The second argument is true only for two or more files, and the third is the count. No
        // matching files gives an empty list, false and 0, and absent reviews become an empty
        // list.
        return MetadataResult(urls, urls.size > 1, urls.size, response.reviews ?: emptyList())
    }

    fun getBookmarks(): Flow<List<BookmarkEntity>> = bookmarkDao.getAll()

    suspend fun addBookmark(item: ArchiveItem) =
        bookmarkDao.insert(BookmarkEntity(item.identifier, item.title, item.description, item.mediatype, item.year))

    suspend fun removeBookmark(identifier: String) = bookmarkDao.delete(identifier)

    fun getExhibits(): Flow<List<ExhibitEntity>> = exhibitDao.getAllExhibits()

    /**
     * Returns the id that Room generates.
     */
    suspend fun createExhibit(name: String, themeId: Int): Long =
        exhibitDao.insertExhibit(ExhibitEntity(name = name, themeId = themeId))

    /**
     * Returns the DAO's result, which is -1 when the item is already there and the insert is
     * ignored.
     */
    suspend fun addToExhibit(exhibitId: Long, identifier: String) =
        exhibitDao.insertItem(ExhibitItemEntity(exhibitId = exhibitId, videoId = identifier))

    /**
     * The exhibit's items with their saved progress; titles come from each item's metadata.
     */
    fun getExhibitItems(exhibitId: Long): Flow<List<ArchiveItem>> =
        exhibitDao.getItems(exhibitId).map { items ->
            items.map { entity ->
                val metadata = runCatching { archiveService.getMetadata(entity.videoId).metadata }.getOrNull()
                // Metadata is fetched one item after another on every emission, so any change to
                // the items refetches all titles. A failed fetch leaves title, description and
                // mediatype null instead of failing the Flow.
                ArchiveItem(
                    identifier = entity.videoId,
                    title = metadata?.title,
                    description = metadata?.description,
                    mediatype = metadata?.mediatype,
                    year = null,
                    subject = null,
                    exhibitItemId = entity.id,
                    lastWatchedSubIndex = entity.lastWatchedSubIndex,
                    lastWatchedPositionMs = entity.lastWatchedPositionMs,
                    isFullyWatched = entity.isFullyWatched
                )
            }
        }

    /**
     * Stores the sub-file index, position and watched flag on the exhibit item's own row.
     */
    suspend fun saveProgress(exhibitItemId: Long, subIndex: Int, positionMs: Long, fullyWatched: Boolean) =
        exhibitDao.updateProgress(exhibitItemId, subIndex, positionMs, fullyWatched)

    companion object {
        const val PAGE_SIZE = 10
        private val SEARCH_FIELDS = listOf("identifier", "title", "description", "mediatype", "year", "subject")
        // Matched case-insensitively against the end of each file name.
        private val MEDIA_EXTENSIONS = listOf(".mp4", ".mp3")
    }
}
