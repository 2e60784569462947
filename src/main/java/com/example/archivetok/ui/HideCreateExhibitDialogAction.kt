/*
 * Dismiss handler that hides the create-exhibit dialog by clearing its visibility state, leaving
 * the typed name as it was.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class HideCreateExhibitDialogAction(
    private val showCreateExhibitDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateExhibitDialog.value = false
    }
}
