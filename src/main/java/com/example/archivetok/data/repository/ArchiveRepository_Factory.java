/*
 * Assembles an ArchiveRepository from three providers: the remote ArchiveService, the local
 * BookmarkDao and the local ExhibitDao. The graph builds the factory once through create, then
 * calls get, which resolves all three providers and passes the results to newInstance.
 */
package com.example.archivetok.data.repository;

import com.example.archivetok.data.local.BookmarkDao;
import com.example.archivetok.data.local.ExhibitDao;
import com.example.archivetok.data.remote.ArchiveService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArchiveRepository_Factory implements Factory<ArchiveRepository> {
  private final Provider<ArchiveService> archiveServiceProvider;

  private final Provider<BookmarkDao> bookmarkDaoProvider;

  private final Provider<ExhibitDao> exhibitDaoProvider;

  public ArchiveRepository_Factory(Provider<ArchiveService> archiveServiceProvider,
      Provider<BookmarkDao> bookmarkDaoProvider, Provider<ExhibitDao> exhibitDaoProvider) {
    this.archiveServiceProvider = archiveServiceProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
    this.exhibitDaoProvider = exhibitDaoProvider;
  }

  @Override
  public ArchiveRepository get() {
    // Providers are resolved left to right, in the order service, bookmarks, exhibits, the same
    // order newInstance and the repository constructor expect; reordering the arguments here would
    // mismatch the Dao parameters.
    return newInstance(archiveServiceProvider.get(), bookmarkDaoProvider.get(), exhibitDaoProvider.get());
  }

  public static ArchiveRepository_Factory create(
      Provider<ArchiveService> archiveServiceProvider, Provider<BookmarkDao> bookmarkDaoProvider,
      Provider<ExhibitDao> exhibitDaoProvider) {
    return new ArchiveRepository_Factory(archiveServiceProvider, bookmarkDaoProvider, exhibitDaoProvider);
  }

  public static ArchiveRepository newInstance(ArchiveService archiveService,
      BookmarkDao bookmarkDao, ExhibitDao exhibitDao) {
    // Each call returns a new repository, so the service and Daos are not shared through this
    // method.
    return new ArchiveRepository(archiveService, bookmarkDao, exhibitDao);
  }
}
