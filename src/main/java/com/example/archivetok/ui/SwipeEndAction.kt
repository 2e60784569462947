/*
 * Settles a swipe when the drag ends by comparing the offset with a threshold of 100 in either
 * direction, and launches the chosen action in the given scope.
 */
package com.example.archivetok.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeEndAction(
	private val offsetX: Animatable<Float, AnimationVector1D>,
	private val scope: CoroutineScope,
	private val player: ExoPlayer,
	private val currentSubIndex: MutableIntState
) : () -> Unit {
	override fun invoke() {
		// For example, 150 goes to the previous item and -150 to the next video, while 60 or
		// exactly -100 falls through to the reset branch.
		if (offsetX.value > 100f) {
			scope.launch { slideToPreviousItem(offsetX, player, currentSubIndex) }
		} else if (offsetX.value < -100f) {
			scope.launch { swipeToNextVideo(offsetX, player, currentSubIndex) }
		} else {
			// Animates the offset back to rest using animateTo's default spring.
			scope.launch { offsetX.animateTo(0f) }
		}
	}
}
