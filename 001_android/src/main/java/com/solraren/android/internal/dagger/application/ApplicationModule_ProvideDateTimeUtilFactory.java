/*
 * Adapts ApplicationModule.provideDateTimeUtil to the Factory interface. Each get calls the module
 * method again, which constructs a new DateTimeUtil, and a null return would make
 * Preconditions.checkNotNull throw with the message shown.
 */
package com.solraren.android.internal.dagger.application;

import com.solraren.android.internal.util.DateTimeUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDateTimeUtilFactory implements Factory<DateTimeUtil> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDateTimeUtilFactory(ApplicationModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DateTimeUtil get() {  
    return Preconditions.checkNotNull(
        module.provideDateTimeUtil(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DateTimeUtil> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideDateTimeUtilFactory(module);
  }
}
