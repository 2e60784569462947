/*
 * Picks a gradient color pair: a valid theme index selects from the fixed list, otherwise the
 * audio flag chooses between two fallback pairs.
 */
package com.example.archivetok.ui

import androidx.compose.ui.graphics.Color
import com.example.archivetok.ui.theme.ArchiveYellow
import com.example.archivetok.ui.theme.NeonGreen

/**
 * Two-stop gradient palettes chosen by theme index, with fallback pairs
 * for audio mode and the default mode.
 */
object MuseumPalettes {

    /**
     * Thirteen pairs, so the valid theme indices run from 0 through 12.
     */
    val palettes = listOf(
        listOf(Color(0xFFEF5350), Color(0xFFC62828)),
        listOf(Color(0xFFEC407A), Color(0xFFAD1457)),
        listOf(Color(0xFFAB47BC), Color(0xFF6A1B9A)),
        listOf(Color(0xFF7E57C2), Color(0xFF4527A0)),
        listOf(Color(0xFF5C6BC0), Color(0xFF283593)),
        listOf(Color(0xFF42A5F5), Color(0xFF1565C0)),
        listOf(Color(0xFF26C6DA), Color(0xFF00838F)),
        listOf(Color(0xFF26A69A), Color(0xFF00695C)),
        listOf(Color(0xFF66BB6A), Color(0xFF2E7D32)),
        listOf(Color(0xFFFFCA28), Color(0xFFFF8F00)),
        listOf(Color(0xFFFF7043), Color(0xFFD84315)),
        listOf(Color(0xFF8D6E63), Color(0xFF5D4037)),
        listOf(Color(0xFF78909C), Color(0xFF455A64))
    )

    fun getPaletteResult(id: Long, themeId: Int?, isAudioMode: Boolean = false): List<Color> {
        // Negative or too-large indices become null, so themeId 13 or -1 takes the same fallback
        // path as a null themeId, while 5 returns palettes[5].
        val index = themeId?.takeIf { it >= 0 && it < palettes.size }
        if (index != null) return palettes[index]
        
        // The audio flag matters only when no valid theme index was given.
        if (isAudioMode) {
            return listOf(NeonGreen, Color(0xFF006400))
        }
        
        return listOf(ArchiveYellow, Color(0xFFFBC02D))
    }
}
