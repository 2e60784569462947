/*
 * Exposes KeyModule's true flag as a Boolean factory. create returns one shared instance, and get
 * delegates to KeyModule.provide.
 */
package com.example.archivetok.ui;

import dagger.internal.Factory;

public final class VideoFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VideoFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VideoFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization builds INSTANCE once, on the first create call, and the factory holds
   * no state.
   */
  private static final class InstanceHolder {
    private static final VideoFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
