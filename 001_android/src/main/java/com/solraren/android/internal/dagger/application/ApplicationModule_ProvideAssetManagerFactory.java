/*
 * Dagger factory that supplies the SDK's own util AssetManager type, not Android's, by calling the
 * module's provideAssetManager on every get without caching.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.util.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Delegates to the module's provideAssetManager.
 */
public final class ApplicationModule_ProvideAssetManagerFactory implements Factory<AssetManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAssetManagerFactory(ApplicationModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public AssetManager get() {  
    // A null from the module fails here with NullPointerException and this message.
    return Preconditions.checkNotNull(
        module.provideAssetManager(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call makes a new factory over the given module.
   */
  public static Factory<AssetManager> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideAssetManagerFactory(module);
  }
}
