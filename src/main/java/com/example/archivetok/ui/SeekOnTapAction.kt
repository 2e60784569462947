/*
 * Tap handler for the player surface: a tap in the left 40% seeks back 10 s, a tap in the right
 * 40% seeks forward 30 s, and every tap shows the controls.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal class SeekOnTapAction(private val scope: PointerInputScope, private val player: ExoPlayer, private val seekAction: MutableState<String?>, private val areControlsVisible: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val width = scope.size.width.toFloat()
        // On a 1000 px wide area, a tap at x 350 seeks back, one at x 650 seeks forward, and one
        // at x 500 only shows the controls.
        if (offset.x < width * 0.4f) {
            player.seekTo(player.currentPosition - 10000)
            seekAction.value = "backward"
        } else if (offset.x > width * 0.6f) {
            player.seekTo(player.currentPosition + 30000)
            seekAction.value = "forward"
        }
        areControlsVisible.value = true
    }
}
