/*
 * Callback that asks the feed view model to refresh the feed.
 */
package com.example.archivetok.ui

internal class RefreshFeedAction(
    private val viewModel: VideoFeedViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshFeed()
    }
}
