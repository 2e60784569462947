/*
 * Detaches a buffering listener from its player when a Compose effect is disposed, so the listener
 * stops updating the state.
 */
package com.example.archivetok.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: BufferingListener,
) : DisposableEffectResult {
    override fun dispose() = player.removeListener(listener)
}
