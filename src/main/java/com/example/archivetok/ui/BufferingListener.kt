/*
 * Mirrors a player's buffering status into a Compose state flag: true while buffering, false once
 * ready to play.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class BufferingListener(
    private val isBufferingState: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Idle and ended states leave the flag at its last value.
        when (playbackState) {
            Player.STATE_READY -> isBufferingState.value = false
            Player.STATE_BUFFERING -> isBufferingState.value = true
            else -> Unit
        }
    }
}
