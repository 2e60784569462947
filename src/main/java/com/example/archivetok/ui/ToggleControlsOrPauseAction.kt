/*
 * Tap handler whose tap only reveals the controls while they are hidden; while they are visible, a
 * tap flips the paused state instead, whatever its position.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ToggleControlsOrPauseAction(private val areControlsVisible: MutableState<Boolean>, private val isPaused: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (!areControlsVisible.value) {
            areControlsVisible.value = true
        } else {
            isPaused.value = !isPaused.value
        }
    }
}
