/*
 * Turns a Retrofit instance into an ArchiveService for the graph. get resolves the Retrofit
 * provider and passes the result to provideArchiveService, which calls the module's shared
 * INSTANCE.
 */
package com.example.archivetok.di;

import com.example.archivetok.data.remote.ArchiveService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideArchiveServiceFactory implements Factory<ArchiveService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideArchiveServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ArchiveService get() {
    return provideArchiveService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideArchiveServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideArchiveServiceFactory(retrofitProvider);
  }

  public static ArchiveService provideArchiveService(Retrofit retrofit) {
    // A null return from the module method raises a NullPointerException through
    // checkNotNullFromProvides rather than handing null to callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideArchiveService(retrofit));
  }
}
