/*
 * Callback that opens the filter sheet by setting its shared visibility state to true.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class ShowFilterSheetAction(
    private val showFilterSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFilterSheet.value = true
    }
}
