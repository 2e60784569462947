/*
 * Exposes the ExhibitDao from an ArchiveDatabase to the graph. get resolves the database provider
 * and passes it to provideExhibitDao, which delegates to the module's shared INSTANCE.
 */
package com.example.archivetok.di;

import com.example.archivetok.data.local.ArchiveDatabase;
import com.example.archivetok.data.local.ExhibitDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideExhibitDaoFactory implements Factory<ExhibitDao> {
  private final Provider<ArchiveDatabase> databaseProvider;

  public DatabaseModule_ProvideExhibitDaoFactory(Provider<ArchiveDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ExhibitDao get() {
    return provideExhibitDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideExhibitDaoFactory create(
      Provider<ArchiveDatabase> databaseProvider) {
    return new DatabaseModule_ProvideExhibitDaoFactory(databaseProvider);
  }

  public static ExhibitDao provideExhibitDao(ArchiveDatabase database) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a
    // missing Dao fails here instead of later in a consumer.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideExhibitDao(database));
  }
}
