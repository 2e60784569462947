/*
 * Supplies the media Cache by passing a Context and a media3 DatabaseProvider to the module's
 * provideVideoCache. get resolves both providers on each call and null-checks the module's result
 * before returning it.
 */
package com.example.archivetok.di;

import android.content.Context;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.datasource.cache.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoCacheModule_ProvideVideoCacheFactory implements Factory<Cache> {
  private final Provider<Context> contextProvider;

  /**
   * Holds a Provider of the media3 DatabaseProvider type, which is a different thing from the
   * javax Provider that wraps it.
   */
  private final Provider<DatabaseProvider> databaseProvider;

  public VideoCacheModule_ProvideVideoCacheFactory(Provider<Context> contextProvider,
      Provider<DatabaseProvider> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public Cache get() {
    return provideVideoCache(contextProvider.get(), databaseProvider.get());
  }

  public static VideoCacheModule_ProvideVideoCacheFactory create(
      Provider<Context> contextProvider, Provider<DatabaseProvider> databaseProvider) {
    return new VideoCacheModule_ProvideVideoCacheFactory(contextProvider, databaseProvider);
  }

  public static Cache provideVideoCache(Context context, DatabaseProvider databaseProvider) {
    // The module method is called on every invocation, so whether callers share one Cache depends
    // on the module and scoping, not on this method.
    return Preconditions.checkNotNullFromProvides(VideoCacheModule.INSTANCE.provideVideoCache(context, databaseProvider));
  }
}
