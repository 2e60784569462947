/*
 * Copies the player's position and duration into Compose state every 200 ms, looping until the
 * calling coroutine is cancelled.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun pollPlaybackPosition(
	player: ExoPlayer,
	isDragging: MutableState<Boolean>,
	currentPos: MutableState<Long>,
	duration: MutableState<Long>
) {
	while (true) {
		// Skips the update while the user is dragging, so the dragged value is not overwritten,
		// and while the duration is not yet positive.
		if (!isDragging.value && player.duration > 0L) {
			currentPos.value = player.currentPosition
			duration.value = player.duration
		}
		delay(200)
	}
}
