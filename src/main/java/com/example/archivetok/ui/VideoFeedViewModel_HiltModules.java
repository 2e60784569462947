/*
 * Registers VideoFeedViewModel in two maps keyed lazily by its class. BindsModule puts the
 * instance in a ViewModel map, and KeyModule puts a true flag in a Boolean map under the same key.
 */
package com.example.archivetok.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VideoFeedViewModel_HiltModules {
  private VideoFeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel map entry so lookups by class key can return
     * it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VideoFeedViewModel.class)
    public abstract ViewModel binds(VideoFeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always contributes true, marking the class key as present in the Boolean map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VideoFeedViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
