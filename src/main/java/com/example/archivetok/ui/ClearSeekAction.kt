/*
 * Clears the seek action label after 600 ms, and returns at once without waiting when it is
 * already null.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearSeekActionAfterDelay(seekAction: MutableState<String?>) {
	if (seekAction.value != null) {
		delay(600)
		seekAction.value = null
	}
}
