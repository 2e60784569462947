/*
 * Callback that opens the settings sheet by setting its shared visibility state to true.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class ShowSettingsSheetAction(
    private val showSettingsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSettingsSheet.value = true
    }
}
