/*
 * A color callback that ignores every value passed to it.
 */
package com.example.archivetok.ui

import androidx.compose.ui.graphics.Color

internal object VideoPlayerColorCallback : (Color) -> Unit {
    override fun invoke(color: Color) = Unit
}
