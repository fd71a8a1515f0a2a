/*
 * Adapts ApplicationModule.provideDeviceInfo to the Factory interface. Each get builds a new
 * DeviceInfo from the module's Application, because nothing is cached here. A null return would
 * make checkNotNull throw.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDeviceInfoFactory(ApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DeviceInfo get() {  
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceInfo> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideDeviceInfoFactory(module);
  }
}
