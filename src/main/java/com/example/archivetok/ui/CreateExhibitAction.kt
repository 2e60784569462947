/*
 * Confirm handler for the create-exhibit dialog; it shares the name and visibility states with the
 * dialog.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class CreateExhibitAction(
    private val viewModel: VideoFeedViewModel,
    private val newExhibitName: MutableState<String>,
    private val showCreateExhibitDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name leaves the dialog open and the text untouched.
        if (!newExhibitName.value.isBlank()) {
            viewModel.createExhibit(newExhibitName.value)
            showCreateExhibitDialog.value = false
            newExhibitName.value = ""
        }
    }
}
