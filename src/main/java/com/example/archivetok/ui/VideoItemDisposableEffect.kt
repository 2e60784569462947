/*
 * Cleanup for a video item's effect: it detaches the lifecycle observer, saves progress for
 * exhibit items, then hands the player to the view model for release.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

import com.example.archivetok.data.model.ArchiveItem

class VideoItemDisposableEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val item: ArchiveItem,
    private val viewModel: VideoFeedViewModel,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Only items tied to an exhibit entry get their progress saved, and the save happens while
        // the player is still unreleased.
        if (item.exhibitItemId != null) {
            viewModel.saveProgress(item, player)
        }
        viewModel.releasePlayer(player)
    }
}
