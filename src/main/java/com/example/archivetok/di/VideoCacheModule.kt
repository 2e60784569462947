/*
 * Sets up the on-disk media cache and the data-source factory that reads through it, falling back
 * to the network through OkHttp.
 */
package com.example.archivetok.di

import android.content.Context
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import okhttp3.OkHttpClient
import java.io.File

object VideoCacheModule {

    /**
     * Least-recently-used entries are evicted once the cache grows past this many bytes.
     */
    private const val MAX_CACHE_BYTES = 256L * 1024 * 1024

    // SimpleCache locks its folder, so the process keeps the one it built.
    private var videoCache: Cache? = null

    /**
     * Returns a new provider on every call; only the one passed to the first provideVideoCache
     * stays in use.
     */
    fun provideDatabaseProvider(context: Context): DatabaseProvider = StandaloneDatabaseProvider(context)

    /**
     * Synchronized so that two first callers cannot each build a SimpleCache. Later calls ignore
     * their arguments and return the stored cache.
     */
    @Synchronized
    fun provideVideoCache(context: Context, databaseProvider: DatabaseProvider): Cache =
        videoCache ?: SimpleCache(
            File(context.cacheDir, "video_cache"),
            LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
            databaseProvider
        ).also { videoCache = it }

    /**
     * Reads check the cache first and fetch misses through DefaultDataSource, which serves http(s)
     * through OkHttp and also handles local URIs. FLAG_IGNORE_CACHE_ON_ERROR makes a cache fault
     * bypass the cache for the rest of that read instead of failing it.
     */
    fun provideCacheDataSourceFactory(context: Context, cache: Cache, okHttpClient: OkHttpClient): DataSource.Factory =
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context, OkHttpDataSource.Factory(okHttpClient)))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
}
