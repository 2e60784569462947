/*
 * Function object that forwards each invocation unchanged to the wrapped bookmark callback.
 */
package com.example.archivetok.ui

internal class BookmarkClick(private val onBookmark: () -> Unit) : () -> Unit {
	override fun invoke() {
		onBookmark()
	}
}
