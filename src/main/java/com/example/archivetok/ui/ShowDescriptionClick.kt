/*
 * Function object that forwards each invocation unchanged to the wrapped show-description
 * callback.
 */
package com.example.archivetok.ui

internal class ShowDescriptionClick(private val onShowDescription: () -> Unit) : () -> Unit {
	override fun invoke() {
		onShowDescription()
	}
}
