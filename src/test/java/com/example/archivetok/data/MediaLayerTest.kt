package com.example.archivetok.data

import androidx.media3.common.MediaItem
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.archivetok.ArchiveTokApp
import com.example.archivetok.StandIn
import com.example.archivetok.data.player.VideoPlayerPool_Factory
import com.example.archivetok.data.player.VideoPreloader_Factory
import com.example.archivetok.di.NetworkModule
import com.example.archivetok.di.VideoCacheModule
import com.example.archivetok.waitFor
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MediaLayerTest {
    init { StandIn.ensureRunning() }

    private val app = ApplicationProvider.getApplicationContext<ArchiveTokApp>()
    private val cache = VideoCacheModule.provideVideoCache(app, VideoCacheModule.provideDatabaseProvider(app))
    private val pool = VideoPlayerPool_Factory.newInstance(app, app.dataSourceFactory.get())

    /**
     * Evicts the URL and asserts that none of its first 1,000 bytes are left, so a cache warmed by
     * an earlier run cannot make a caching check pass.
     */
    private fun uncached(path: String) = "${NetworkModule.baseUrl}download/$path".also {
        cache.removeResource(it)
        assertEquals(0L, cache.getCachedBytes(it, 0, 1_000))
    }

    @Test
    fun poolPlayerReadsThroughTheCache() {
        val url = uncached("night_city_1950/reel_part3.mp4")
        val player = pool.acquire()
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // getCachedBytes counts contiguous cached bytes from offset 0 up to the given length, so
        // this passes once preparing has pulled the first 1,000 bytes through the pool's data
        // source.
        waitFor { cache.getCachedBytes(url, 0, 1_000) == 1_000L }
        player.release()
    }

    @Test
    fun releasedPlayerIsHandedOutNext() {
        val first = pool.acquire()
        val second = pool.acquire()
        assertNotSame(first, second)
        first.setMediaItem(MediaItem.fromUri("${NetworkModule.baseUrl}download/paper_puppets_1940/reel_part2.mp4"))
        pool.release(first)
        // A second release of the same player must not queue it twice; otherwise both acquires
        // below would return first, and third would not be a new player.
        pool.release(first)
        pool.release(second)
        assertEquals(0, first.mediaItemCount)
        assertSame(second, pool.acquire())
        assertSame(first, pool.acquire())
        val third = pool.acquire()
        assertNotSame(first, third)
        assertNotSame(second, third)
        listOf(first, second, third).forEach { it.release() }
    }

    @Test
    fun preloaderCachesTheFirstBytesOnce() {
        val url = uncached("zeppelin_mail_blues_1958/tone_part1.mp3")
        val preloader = VideoPreloader_Factory.newInstance(app.dataSourceFactory.get())
        val jobs = preloader.preload(listOf(url))
        assertEquals(1, jobs.size)
        runBlocking { jobs.joinAll() }
        assertEquals(18_408L, cache.getCachedBytes(url, 0, 18_408))
        // An empty list means no job was scheduled, because the first bytes of this URL were
        // already fetched.
        assertEquals(emptyList<Any>(), preloader.preload(listOf(url)))
    }
}
