/*
 * Player listener that copies the player's current media item index into a Compose state on each
 * item transition, whatever the reason, so the UI follows automatic advances and seeks.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableIntState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class VideoItemMediaListener(
    private val currentSubIndex: MutableIntState,
    private val player: ExoPlayer,
) : Player.Listener {
    override fun onMediaItemTransition(
        mediaItem: MediaItem?,
        reason: Int,
    ) {
        currentSubIndex.intValue = player.currentMediaItemIndex
    }
}
