/*
 * Supplies the ConfigurationCompositor by asking prefsHelperProvider for a PrefsHelper and passing
 * it to ApplicationModule.provideCompositor. get holds no cache, so each call runs the provider
 * method again and builds a new compositor. A null result is rejected by
 * Preconditions.checkNotNull.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.preferences.PrefsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideCompositorFactory implements Factory<ConfigurationCompositor> {
  private final ApplicationModule module;
  private final Provider<PrefsHelper> prefsHelperProvider;

  public ApplicationModule_ProvideCompositorFactory(ApplicationModule module, Provider<PrefsHelper> prefsHelperProvider) {  
    // These asserts only check arguments when Java assertions are enabled; otherwise a null
    // argument is stored and fails later in get.
    assert module != null;
    this.module = module;
    assert prefsHelperProvider != null;
    this.prefsHelperProvider = prefsHelperProvider;
  }

  @Override
  public ConfigurationCompositor get() {  
    return Preconditions.checkNotNull(
        module.provideCompositor(prefsHelperProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConfigurationCompositor> create(ApplicationModule module, Provider<PrefsHelper> prefsHelperProvider) {  
    return new ApplicationModule_ProvideCompositorFactory(module, prefsHelperProvider);
  }
}
