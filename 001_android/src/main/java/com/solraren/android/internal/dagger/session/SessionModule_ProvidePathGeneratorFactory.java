/*
 * Supplies a PathGenerator to a Dagger graph by passing the current Application and ViewUtil from
 * their providers into SessionModule.providePathGenerator. The static create method builds the
 * factory from the module and two providers. get then resolves both dependencies and calls the
 * module on every invocation, with no caching of its own.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;

import com.solraren.android.internal.screengraph.PathGenerator;
import com.solraren.android.internal.util.ViewUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionModule_ProvidePathGeneratorFactory implements Factory<PathGenerator> {
  private final SessionModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<ViewUtil> viewUtilProvider;

  public SessionModule_ProvidePathGeneratorFactory(
      SessionModule module,
      Provider<Application> applicationProvider,
      Provider<ViewUtil> viewUtilProvider) {
    // These assert checks run only when Java assertions are enabled. Otherwise a null argument is
    // stored and fails later, in get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert viewUtilProvider != null;
    this.viewUtilProvider = viewUtilProvider;
  }

  @Override
  public PathGenerator get() {
    return Preconditions.checkNotNull(
        module.providePathGenerator(applicationProvider.get(), viewUtilProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PathGenerator> create(
      SessionModule module,
      Provider<Application> applicationProvider,
      Provider<ViewUtil> viewUtilProvider) {
    return new SessionModule_ProvidePathGeneratorFactory(
        module, applicationProvider, viewUtilProvider);
  }
}
