package com.example.archivetok.data.player

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

/**
 * Hands out ExoPlayers that read through the cached data source, and takes them back for reuse.
 * Used from the main thread only.
 */
class VideoPlayerPool(
    private val context: Context,
    private val dataSourceFactory: DataSource.Factory
) {
    private val idlePlayers = ArrayDeque<ExoPlayer>()

    /** The player released last, if any is idle; otherwise a new one. */
    fun acquire(): ExoPlayer = idlePlayers.removeFirstOrNull()
        ?: ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()

    /** Stops and empties the player; beyond MAX_IDLE_PLAYERS it is released for good. */
    fun release(player: ExoPlayer) {
        player.stop()
        player.clearMediaItems()
        if (player in idlePlayers) return
        if (idlePlayers.size < MAX_IDLE_PLAYERS) idlePlayers.addFirst(player) else player.release()
    }

    private companion object {
        const val MAX_IDLE_PLAYERS = 3
    }
}
