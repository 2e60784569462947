package com.example.archivetok.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import androidx.media3.exoplayer.ExoPlayer

/**
 * The mirror of slideToPreviousItem: moves to the next part of the item.
 */
internal suspend fun swipeToNextVideo(
	offsetX: Animatable<Float, AnimationVector1D>,
	player: ExoPlayer,
	currentSubIndex: MutableIntState,
) {
	// Slide out left first; the item changes while the content is off-center.
	offsetX.animateTo(-1000f, tween(300))
	if (player.hasNextMediaItem()) {
		val nextIndex = player.currentMediaItemIndex + 1
		// Rechecked against mediaItemCount so seekTo never receives an out-of-range
		// index.
		if (nextIndex < player.mediaItemCount) {
			player.seekTo(nextIndex, 0)
			currentSubIndex.intValue = nextIndex
		}
	}
	// Re-enter from the opposite side before sliding back to center
	offsetX.snapTo(1000f)
	offsetX.animateTo(0f, tween(300))
}
