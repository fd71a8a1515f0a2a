/*
 * Dagger factory that returns EventsFactory instances from TrackingModule.provideEventsFactory and
 * rejects a null with a NullPointerException. The module method builds a new object per call, so
 * reuse comes only from the @UserScope on that method.
 */
package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.model.EventsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackingModule_ProvideEventsFactoryFactory implements Factory<EventsFactory> {
  private final TrackingModule module;

  public TrackingModule_ProvideEventsFactoryFactory(TrackingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventsFactory get() {
    return Preconditions.checkNotNull(
        module.provideEventsFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventsFactory> create(TrackingModule module) {
    return new TrackingModule_ProvideEventsFactoryFactory(module);
  }

  /**
   * Skips the null check that get applies.
   */
  public static EventsFactory proxyProvideEventsFactory(TrackingModule instance) {
    return instance.provideEventsFactory();
  }
}
