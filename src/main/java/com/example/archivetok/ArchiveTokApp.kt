/*
 * Wires the app's shared objects by hand. Each Provider field wraps a module call or a generated
 * factory, and the ones that must stay single are wrapped in DoubleCheck, so the first get()
 * builds them and later calls return that same instance. The network pieces feed the repository.
 * The media cache feeds one data-source factory used for playback, for the player pool and for
 * preloading. All of these meet in the view-model factory that MainActivity reads.
 */
package com.example.archivetok

import android.app.Application
import android.content.Context
import androidx.media3.database.DatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.Cache
import com.example.archivetok.data.PrefsManager
import com.example.archivetok.data.local.ArchiveDatabase
import com.example.archivetok.data.local.BookmarkDao
import com.example.archivetok.data.player.VideoPlayerPool
import com.example.archivetok.data.player.VideoPlayerPool_Factory
import com.example.archivetok.data.player.VideoPreloader_Factory
import com.example.archivetok.data.repository.ArchiveRepository
import com.example.archivetok.data.repository.ArchiveRepository_Factory
import com.example.archivetok.di.DatabaseModule
import com.example.archivetok.di.DatabaseModule_ProvideExhibitDaoFactory
import com.example.archivetok.di.NetworkModule
import com.example.archivetok.di.NetworkModule_ProvideArchiveServiceFactory
import com.example.archivetok.di.VideoCacheModule
import com.example.archivetok.di.VideoCacheModule_ProvideCacheDataSourceFactoryFactory
import com.example.archivetok.di.VideoCacheModule_ProvideVideoCacheFactory
import com.example.archivetok.ui.VideoFeedViewModel_Factory
import dagger.internal.DoubleCheck
import javax.inject.Provider
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds the object graph by hand from the Dagger factories; DoubleCheck keeps one instance of
 * each shared part.
 */
class ArchiveTokApp : Application() {

    /**
     * The lambdas below run only on the first get(), which comes after the Application has been
     * created. The base context is attached after construction, so calling into this while fields
     * are being initialised would be too early.
     */
    private val context = Provider<Context> { this }

    private val okHttpClient: Provider<OkHttpClient> =
        DoubleCheck.provider(Provider { NetworkModule.provideOkHttpClient() })
    private val retrofit: Provider<Retrofit> =
        DoubleCheck.provider(Provider { NetworkModule.provideRetrofit(okHttpClient.get()) })
    private val database: Provider<ArchiveDatabase> =
        DoubleCheck.provider(Provider { DatabaseModule.provideDatabase(this) })
    /**
     * Not wrapped in DoubleCheck, so every get() asks the single database for its DAO again.
     */
    private val bookmarkDao = Provider<BookmarkDao> { DatabaseModule.provideBookmarkDao(database.get()) }

    val repository: Provider<ArchiveRepository> = DoubleCheck.provider(
        ArchiveRepository_Factory.create(
            NetworkModule_ProvideArchiveServiceFactory.create(retrofit),
            bookmarkDao,
            DatabaseModule_ProvideExhibitDaoFactory.create(database)
        )
    )

    /**
     * Also unwrapped, but it is only read when videoCache is first built, and that build happens
     * once.
     */
    private val databaseProvider = Provider<DatabaseProvider> { VideoCacheModule.provideDatabaseProvider(this) }
    private val videoCache: Provider<Cache> =
        DoubleCheck.provider(VideoCacheModule_ProvideVideoCacheFactory.create(context, databaseProvider))
    /**
     * This one factory is shared by the view model, the player pool and the preloader, so
     * preloaded bytes land in the same cache the players read.
     */
    val dataSourceFactory: Provider<DataSource.Factory> = DoubleCheck.provider(
        VideoCacheModule_ProvideCacheDataSourceFactoryFactory.create(context, videoCache, okHttpClient)
    )

    private val prefsManager: Provider<PrefsManager> = DoubleCheck.provider(Provider { PrefsManager(this) })
    private val playerPool: Provider<VideoPlayerPool> =
        DoubleCheck.provider(VideoPlayerPool_Factory.create(context, dataSourceFactory))

    /**
     * The preloader factory is built on the same shared dataSourceFactory as everything else here.
     */
    val videoFeedViewModelFactory: VideoFeedViewModel_Factory = VideoFeedViewModel_Factory.create(
        repository,
        dataSourceFactory,
        prefsManager,
        playerPool,
        VideoPreloader_Factory.create(dataSourceFactory)
    )
}
