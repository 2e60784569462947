/*
 * Callback that opens the search sheet by setting its shared visibility state to true.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class ShowSearchSheetAction(
    private val showSearchSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSearchSheet.value = true
    }
}
