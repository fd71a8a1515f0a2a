/*
 * Adapts ApplicationModule.provideViewUtil to the Factory interface. Each get constructs a new
 * ViewUtil through the module, as nothing is cached here, and a null return would make
 * checkNotNull throw.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.util.ViewUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideViewUtilFactory implements Factory<ViewUtil> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideViewUtilFactory(ApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ViewUtil get() {  
    return Preconditions.checkNotNull(
        module.provideViewUtil(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ViewUtil> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideViewUtilFactory(module);
  }
}
