/*
 * Horizontal drag handler that consumes each pointer change and moves the animated offset by the
 * drag delta, with no animation.
 */
package com.example.archivetok.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeDragAction(
	private val scope: CoroutineScope,
	private val offsetX: Animatable<Float, AnimationVector1D>
) : (PointerInputChange, Float) -> Unit {
	override fun invoke(change: PointerInputChange, dragAmount: Float) {
		change.consume()
		// snapTo suspends, so it runs in a launched coroutine; for example, offset 30 with a drag
		// of -12 snaps to 18.
		scope.launch { offsetX.snapTo(offsetX.value + dragAmount) }
	}
}
