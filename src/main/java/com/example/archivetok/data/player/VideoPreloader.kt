package com.example.archivetok.data.player

import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Warms the cache with the first bytes of upcoming media on a background dispatcher, so playback
 * never waits on it.
 */
class VideoPreloader(private val dataSourceFactory: DataSource.Factory) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val jobs = mutableMapOf<String, Job>()

    /** Starts a read of each address not preloaded before; returns the started jobs. */
    fun preload(urls: List<String>): List<Job> = urls.filter { it !in jobs }.map { url ->
        scope.launch { warm(url) }.also { jobs[url] = it }
    }

    fun cancelAll() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }

    private fun CoroutineScope.warm(url: String) {
        val dataSource = dataSourceFactory.createDataSource()
        try {
            dataSource.open(DataSpec.Builder().setUri(url).setLength(PRELOAD_BYTES).build())
            val buffer = ByteArray(16 * 1024)
            while (dataSource.read(buffer, 0, buffer.size) != C.RESULT_END_OF_INPUT) {
                ensureActive()
            }
        } catch (_: IOException) {
            // A failed preload only means the player fetches the bytes itself.
        } finally {
            dataSource.close()
        }
    }

    private companion object {
        const val PRELOAD_BYTES = 512L * 1024
    }
}
