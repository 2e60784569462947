/*
 * Produces the media DataSource.Factory that reads video through a Cache and an OkHttpClient. The
 * graph creates this factory once with three providers, and each get resolves them and calls
 * provideCacheDataSourceFactory, which delegates to the module's shared INSTANCE and null-checks
 * the result.
 */
package com.example.archivetok.di;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cache.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class VideoCacheModule_ProvideCacheDataSourceFactoryFactory implements Factory<DataSource.Factory> {
  private final Provider<Context> contextProvider;

  private final Provider<Cache> cacheProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public VideoCacheModule_ProvideCacheDataSourceFactoryFactory(
      Provider<Context> contextProvider, Provider<Cache> cacheProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public DataSource.Factory get() {
    // Resolution order is Context, then Cache, then OkHttpClient, matching the module method's
    // parameters.
    return provideCacheDataSourceFactory(contextProvider.get(), cacheProvider.get(), okHttpClientProvider.get());
  }

  public static VideoCacheModule_ProvideCacheDataSourceFactoryFactory create(
      Provider<Context> contextProvider, Provider<Cache> cacheProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new VideoCacheModule_ProvideCacheDataSourceFactoryFactory(contextProvider, cacheProvider, okHttpClientProvider);
  }

  public static DataSource.Factory provideCacheDataSourceFactory(Context context, Cache cache,
      OkHttpClient okHttpClient) {
    // The returned DataSource.Factory is the one injected into VideoPlayerPool, VideoPreloader and
    // VideoFeedViewModel through their own factories, so a null here would break all three;
    // checkNotNullFromProvides throws instead.
    return Preconditions.checkNotNullFromProvides(VideoCacheModule.INSTANCE.provideCacheDataSourceFactory(context, cache, okHttpClient));
  }
}
