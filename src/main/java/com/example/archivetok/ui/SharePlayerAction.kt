/*
 * Binds a share callback to one player, giving the UI a no-argument function to invoke.
 */
package com.example.archivetok.ui

import androidx.media3.exoplayer.ExoPlayer

internal class SharePlayerAction(
    private val onShare: (ExoPlayer) -> Unit,
    private val player: ExoPlayer,
) : () -> Unit {
    override fun invoke() = onShare(player)
}
