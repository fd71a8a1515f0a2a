/*
 * Fills the two injected fields of a ConfigurationHelper from providers. injectMembers sets both
 * fields in one call, and the static helpers each set one field from a provider passed in. Each
 * value is taken from its provider when injection runs, not when the injector is built, so later
 * changes in what a provider returns reach only later injections.
 */
package com.solraren.android.internal.util;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.preferences.PrefsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigurationHelper_MembersInjector implements MembersInjector<ConfigurationHelper> {
  private final Provider<PrefsHelper> mPrefsHelperProvider;

  private final Provider<ConfigurationCompositor> mConfigurationCompositorProvider;

  public ConfigurationHelper_MembersInjector(
      Provider<PrefsHelper> mPrefsHelperProvider,
      Provider<ConfigurationCompositor> mConfigurationCompositorProvider) {  
    // These asserts only check when Java assertions are enabled. With assertions off, a null
    // provider is kept and fails with a NullPointerException on the first injection.
    assert mPrefsHelperProvider != null;
    this.mPrefsHelperProvider = mPrefsHelperProvider;
    assert mConfigurationCompositorProvider != null;
    this.mConfigurationCompositorProvider = mConfigurationCompositorProvider;
  }

  public static MembersInjector<ConfigurationHelper> create(
      Provider<PrefsHelper> mPrefsHelperProvider,
      Provider<ConfigurationCompositor> mConfigurationCompositorProvider) {  
    return new ConfigurationHelper_MembersInjector(mPrefsHelperProvider, mConfigurationCompositorProvider);
  }

  @Override
  public void injectMembers(ConfigurationHelper instance) {  
    // A null target is rejected before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are set in order, so if the compositor provider throws, mPrefsHelper has already
    // been assigned.
    instance.mPrefsHelper = mPrefsHelperProvider.get();
    instance.mConfigurationCompositor = mConfigurationCompositorProvider.get();
  }

  /**
   * Unlike injectMembers, the static helpers do not check the instance for null.
   */
  public static void injectMPrefsHelper(ConfigurationHelper instance, Provider<PrefsHelper> mPrefsHelperProvider) {
    instance.mPrefsHelper = mPrefsHelperProvider.get();
  }

  public static void injectMConfigurationCompositor(ConfigurationHelper instance, Provider<ConfigurationCompositor> mConfigurationCompositorProvider) {
    instance.mConfigurationCompositor = mConfigurationCompositorProvider.get();
  }
}
