/*
 * Callback that has the view model switch between audio and video mode.
 */
package com.example.archivetok.ui

internal class ToggleAudioModeAction(
    private val viewModel: VideoFeedViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAudioMode()
    }
}
