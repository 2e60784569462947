/*
 * Shared no-op callback for places that need a click handler but should do nothing.
 */
package com.example.archivetok.ui

internal object EmptyClickAction : () -> Unit {
    override fun invoke() {
    }
}
