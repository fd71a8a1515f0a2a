/*
 * Dagger factory for the IGlassPane binding. get pulls the current Application from its provider
 * and passes it to TrackingModule.provideGlass, which builds a new GlassPane on each call. The
 * @UserScope on that method is what limits it to one per user-scoped component.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;

import com.solraren.android.internal.ui.glasspane.IGlassPane;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideGlassFactory implements Factory<IGlassPane> {
  private final TrackingModule module;
  private final Provider<Application> applicationProvider;

  public TrackingModule_ProvideGlassFactory(
      TrackingModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IGlassPane get() {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideGlass(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IGlassPane> create(
      TrackingModule module, Provider<Application> applicationProvider) {
    return new TrackingModule_ProvideGlassFactory(module, applicationProvider);
  }
}
