/*
 * Builds a VideoPlayerPool for the dependency graph from a Context provider and a
 * DataSource.Factory provider. The graph calls create once with both providers, and then get on
 * each request, which pulls one value from each provider and passes it to newInstance.
 */
package com.example.archivetok.data.player;

import android.content.Context;

import androidx.media3.datasource.DataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoPlayerPool_Factory implements Factory<VideoPlayerPool> {
  private final Provider<Context> contextProvider;

  private final Provider<DataSource.Factory> dataSourceFactoryProvider;

  public VideoPlayerPool_Factory(Provider<Context> contextProvider,
      Provider<DataSource.Factory> dataSourceFactoryProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
  }

  @Override
  public VideoPlayerPool get() {
    // Each call constructs a new pool, resolving Context before DataSource.Factory to match the
    // constructor's parameter order.
    return newInstance(contextProvider.get(), dataSourceFactoryProvider.get());
  }

  public static VideoPlayerPool_Factory create(Provider<Context> contextProvider,
      Provider<DataSource.Factory> dataSourceFactoryProvider) {
    return new VideoPlayerPool_Factory(contextProvider, dataSourceFactoryProvider);
  }

  public static VideoPlayerPool newInstance(Context context,
      DataSource.Factory dataSourceFactory) {
    return new VideoPlayerPool(context, dataSourceFactory);
  }
}
