/*
 * Function object that forwards each invocation unchanged to the wrapped open-source callback.
 */
package com.example.archivetok.ui

internal class OpenSourceClick(private val onOpenSource: () -> Unit) : () -> Unit {
	override fun invoke() {
		onOpenSource()
	}
}
