/*
 * Dagger factory for EventsProcessor that resolves the Application and calls
 * TrackingModule.provideProcessor, which wraps a new EventStorageManager built on the application
 * context. Each get repeats that construction. Single-instance behaviour per user comes from the
 * @UserScope on the module method.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;

import com.solraren.android.internal.events.processing.EventsProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideProcessorFactory implements Factory<EventsProcessor> {
  private final TrackingModule module;
  private final Provider<Application> applicationProvider;

  public TrackingModule_ProvideProcessorFactory(
      TrackingModule module, Provider<Application> applicationProvider) {
    // These asserts run only with Java assertions enabled.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public EventsProcessor get() {
    return Preconditions.checkNotNull(
        module.provideProcessor(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventsProcessor> create(
      TrackingModule module, Provider<Application> applicationProvider) {
    return new TrackingModule_ProvideProcessorFactory(module, applicationProvider);
  }

  /**
   * Takes an Application directly and returns the module's result without the null check that get
   * performs.
   */
  public static EventsProcessor proxyProvideProcessor(
      TrackingModule instance, Application context) {
    return instance.provideProcessor(context);
  }
}
