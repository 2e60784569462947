/*
 * Function object that forwards each invocation unchanged to the wrapped full-screen toggle
 * callback.
 */
package com.example.archivetok.ui

internal class ToggleFullScreenClick(private val onToggleFullScreen: () -> Unit) : () -> Unit {
	override fun invoke() {
		onToggleFullScreen()
	}
}
