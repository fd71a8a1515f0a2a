/*
 * Builds a UriBuilder on each get by first asking deviceInfoProvider for a DeviceInfo and then
 * passing it to provideUriBuilder. Whether that DeviceInfo is shared or new depends on the
 * provider passed in, not on this class. Null results are rejected by checkNotNull.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.util.UriBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideUriBuilderFactory implements Factory<UriBuilder> {
  private final ApplicationModule module;
  private final Provider<DeviceInfo> deviceInfoProvider;

  public ApplicationModule_ProvideUriBuilderFactory(ApplicationModule module, Provider<DeviceInfo> deviceInfoProvider) {  
    assert module != null;
    this.module = module;
    // Assertion-only check: with assertions disabled, a null provider is stored and only fails
    // when get calls it.
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public UriBuilder get() {  
    return Preconditions.checkNotNull(
        module.provideUriBuilder(deviceInfoProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UriBuilder> create(ApplicationModule module, Provider<DeviceInfo> deviceInfoProvider) {  
    return new ApplicationModule_ProvideUriBuilderFactory(module, deviceInfoProvider);
  }
}
