/*
 * Adapts a comments callback into a function object that forwards each call unchanged.
 */
package com.example.archivetok.ui

internal class ShowCommentsAction(
    private val onShowComments: () -> Unit,
) : () -> Unit {
    override fun invoke() = onShowComments()
}
