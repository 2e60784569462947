/*
 * Receives each emitted bookmark list, stores it on the view model and also stores a set of the
 * bookmarks' identifiers for quick membership checks.
 */
package com.example.archivetok.ui

import com.example.archivetok.data.local.BookmarkEntity
import kotlinx.coroutines.flow.FlowCollector

internal class BookmarkCollector(private val owner: VideoFeedViewModel) : FlowCollector<List<BookmarkEntity>> {
    override suspend fun emit(bookmarks: List<BookmarkEntity>) {
        owner.currentBookmarks = bookmarks
        owner.bookmarkedIds = bookmarks.map { it.identifier }.toSet()
    }
}
