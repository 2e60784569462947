/*
 * Publishes each emitted video list to the view model, then starts URL resolution for every item
 * whose identifier is not yet in the URL state.
 */
package com.example.archivetok.ui

import com.example.archivetok.data.model.ArchiveItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ExhibitVideoCollector(
    private val owner: VideoFeedViewModel,
    private val scope: CoroutineScope
) : FlowCollector<List<ArchiveItem>> {

    override suspend fun emit(value: List<ArchiveItem>) {
        owner._videoList.value = value
        value.forEach { item ->
            if (item.identifier !in owner._videoUrls.value) {
                // Each resolution runs in its own coroutine in the given scope, so emit returns
                // without waiting for any URL to resolve.
                scope.launch { owner.resolveUrlFor(item) }
            }
        }
    }
}
