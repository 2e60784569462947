/*
 * Supplies a VideoPreloader built from one DataSource.Factory provider. create wraps the provider
 * once, and get resolves the provider and hands the result to newInstance on every request.
 */
package com.example.archivetok.data.player;

import androidx.media3.datasource.DataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoPreloader_Factory implements Factory<VideoPreloader> {
  private final Provider<DataSource.Factory> dataSourceFactoryProvider;

  public VideoPreloader_Factory(Provider<DataSource.Factory> dataSourceFactoryProvider) {
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
  }

  @Override
  public VideoPreloader get() {
    return newInstance(dataSourceFactoryProvider.get());
  }

  public static VideoPreloader_Factory create(
      Provider<DataSource.Factory> dataSourceFactoryProvider) {
    return new VideoPreloader_Factory(dataSourceFactoryProvider);
  }

  /**
   * Calls the constructor directly, so other code can build a preloader from an already resolved
   * DataSource.Factory without a provider.
   */
  public static VideoPreloader newInstance(DataSource.Factory dataSourceFactory) {
    return new VideoPreloader(dataSourceFactory);
  }
}
