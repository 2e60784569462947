/*
 * Opaque ARGB color constants; the theme's fixed dark and light schemes are built from some of
 * them.
 */
package com.example.archivetok.ui.theme

import androidx.compose.ui.graphics.Color

val Green = Color(0xFF00FF00)
val NeonGreen = Color(0xFF39FF14)

val Gray = Color(0xFF888888)

val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)
val ArchiveYellow = Color(0xFFFFAE00)
