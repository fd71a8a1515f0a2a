/*
 * Adapts ApplicationModule.providePreferencesHelper to the Factory interface. Each get creates a
 * new PrefsHelper over the application's base context, because this class keeps no instance. A
 * null return would make checkNotNull throw.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.preferences.PrefsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidePreferencesHelperFactory implements Factory<PrefsHelper> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePreferencesHelperFactory(ApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public PrefsHelper get() {  
    return Preconditions.checkNotNull(
        module.providePreferencesHelper(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrefsHelper> create(ApplicationModule module) {  
    return new ApplicationModule_ProvidePreferencesHelperFactory(module);
  }
}
