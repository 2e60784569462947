/*
 * Holds one archive item and, when load is called, has the view model resolve that item's URL.
 */
package com.example.archivetok.ui

import com.example.archivetok.data.model.ArchiveItem

internal class MoreVideoUrlLoader(
    private val model: VideoFeedViewModel,
    private val item: ArchiveItem
) {

    suspend fun load() {
        model.resolveUrlFor(item)
    }
}
