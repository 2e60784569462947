/*
 * Draws a white 28 dp icon whose glyph and content description both follow one Boolean state, read
 * each time the composable runs.
 */
package com.example.archivetok.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Tv
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class AudioModeIcon(
    private val isAudioMode: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The icon names the mode a tap would switch to, not the current one: with audio mode on
        // it shows the TV glyph.
        val icon = if (isAudioMode.value) {
            Icons.Default.Tv
        } else {
            Icons.Default.Headphones
        }
        val description = if (isAudioMode.value) {
            "Switch to Video"
        } else {
            "Switch to Audio"
        }
        Icon(icon, description, Modifier.size(28.dp), Color.White)
    }
}
