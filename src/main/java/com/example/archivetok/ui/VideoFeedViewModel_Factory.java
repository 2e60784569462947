/*
 * Builds VideoFeedViewModel from five dependencies: the ArchiveRepository, a DataSource.Factory,
 * PrefsManager, VideoPlayerPool and VideoPreloader. The graph calls create once with a provider
 * for each dependency. Each get then resolves all five providers and passes them to newInstance,
 * which calls the constructor. The pool and preloader factories take their own DataSource.Factory,
 * so the view model gets one directly and one more through each of them.
 */
package com.example.archivetok.ui;

import androidx.media3.datasource.DataSource;

import com.example.archivetok.data.PrefsManager;
import com.example.archivetok.data.player.VideoPlayerPool;
import com.example.archivetok.data.player.VideoPreloader;
import com.example.archivetok.data.repository.ArchiveRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoFeedViewModel_Factory implements Factory<VideoFeedViewModel> {
  private final Provider<ArchiveRepository> repositoryProvider;

  /**
   * Injected directly into the view model in addition to the copies the pool and preloader receive
   * through their own factories.
   */
  private final Provider<DataSource.Factory> dataSourceFactoryProvider;

  private final Provider<PrefsManager> prefsManagerProvider;

  private final Provider<VideoPlayerPool> playerPoolProvider;

  private final Provider<VideoPreloader> preloaderProvider;

  public VideoFeedViewModel_Factory(Provider<ArchiveRepository> repositoryProvider,
      Provider<DataSource.Factory> dataSourceFactoryProvider,
      Provider<PrefsManager> prefsManagerProvider, Provider<VideoPlayerPool> playerPoolProvider,
      Provider<VideoPreloader> preloaderProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
    this.prefsManagerProvider = prefsManagerProvider;
    this.playerPoolProvider = playerPoolProvider;
    this.preloaderProvider = preloaderProvider;
  }

  @Override
  public VideoFeedViewModel get() {
    // Providers are resolved in constructor order: repository, data source factory, prefs, pool,
    // preloader. A fresh view model is built on every call.
    return newInstance(repositoryProvider.get(), dataSourceFactoryProvider.get(), prefsManagerProvider.get(), playerPoolProvider.get(), preloaderProvider.get());
  }

  public static VideoFeedViewModel_Factory create(Provider<ArchiveRepository> repositoryProvider,
      Provider<DataSource.Factory> dataSourceFactoryProvider,
      Provider<PrefsManager> prefsManagerProvider, Provider<VideoPlayerPool> playerPoolProvider,
      Provider<VideoPreloader> preloaderProvider) {
    return new VideoFeedViewModel_Factory(repositoryProvider, dataSourceFactoryProvider, prefsManagerProvider, playerPoolProvider, preloaderProvider);
  }

  /**
   * Adding or reordering a constructor parameter requires the same change here, in get and in
   * create, because all three pass arguments by position.
   */
  public static VideoFeedViewModel newInstance(ArchiveRepository repository,
      DataSource.Factory dataSourceFactory, PrefsManager prefsManager,
      VideoPlayerPool playerPool, VideoPreloader preloader) {
    return new VideoFeedViewModel(repository, dataSourceFactory, prefsManager, playerPool, preloader);
  }
}
