/*
 * Button handler: if bookmarks are hidden it shows them; if they are shown and an exhibit is open
 * it closes the exhibit; otherwise it does nothing.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.State

internal class ToggleBookmarksOrCloseExhibit(
    private val viewModel: VideoFeedViewModel,
    private val showBookmarks: State<Boolean>,
    private val activeExhibitId: State<Long?>,
) : () -> Unit {
    override fun invoke() {
        if (!showBookmarks.value) {
            viewModel.toggleShowBookmarks()
        } else if (activeExhibitId.value != null) {
            viewModel.closeExhibit()
        }
    }
}
