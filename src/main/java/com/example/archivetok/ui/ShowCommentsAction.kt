package com.example.archivetok.ui

/**
 * Wraps the callback as a function object; invoking it only forwards to onShowComments.
 */
private class ShowCommentsAction(
    private val onShowComments: () -> Unit,
) : () -> Unit {
    override fun invoke() = onShowComments()
}
