/*
 * Slides the content out to the right, moves the player back one media item from its start if one
 * exists, then slides the content back in from the left.
 */
package com.example.archivetok.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun slideToPreviousItem(
    offsetX: Animatable<Float, AnimationVector1D>,
    player: ExoPlayer,
    currentSubIndex: MutableIntState,
) {
    offsetX.animateTo(1000f, tween(300))
    if (player.hasPreviousMediaItem()) {
        val prevIndex = player.currentMediaItemIndex - 1
        if (prevIndex >= 0) {
            player.seekTo(prevIndex, 0L)
            currentSubIndex.intValue = prevIndex
        }
    }
    // Snapping to -1000 before animating to 0 makes the new item enter from the side opposite the
    // exit.
    offsetX.snapTo(-1000f)
    offsetX.animateTo(0f, tween(300))
}
