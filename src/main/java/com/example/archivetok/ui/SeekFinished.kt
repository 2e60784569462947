/*
 * Ends a slider drag by seeking the player to the dragged position and then clearing the dragging
 * flag.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekFinished(
	private val player: ExoPlayer,
	private val currentPos: MutableState<Long>,
	private val isDragging: MutableState<Boolean>
) : () -> Unit {
	override fun invoke() {
		player.seekTo(currentPos.value)
		// Clearing the flag after the seek lets polling resume from the new position.
		isDragging.value = false
	}
}
