/*
 * Text-change callback that copies each edit of the exhibit-name field into the state that
 * CreateExhibitAction reads.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.MutableState

internal class NewExhibitNameChangeAction(
    private val newExhibitName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newExhibitName.value = it
    }
}
