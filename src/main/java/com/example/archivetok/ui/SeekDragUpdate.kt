/*
 * Handles one slider drag step: it sets the dragging flag, which pauses position polling, and
 * stores the position truncated to Long (1234.9 becomes 1234).
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class SeekDragUpdate(
	private val isDragging: MutableState<Boolean>,
	private val currentPos: MutableState<Long>
) : (Float) -> Unit {
	override fun invoke(position: Float) {
		isDragging.value = true
		currentPos.value = position.toLong()
	}
}
