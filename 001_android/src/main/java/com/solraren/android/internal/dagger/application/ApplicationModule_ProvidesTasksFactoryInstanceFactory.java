/*
 * Creates a TasksFactory on each get. It first resolves the UriBuilder and then the Application
 * from their providers, in that order, and passes both to providesTasksFactoryInstance, which uses
 * the application's base context. No instance is cached here, so repeated calls also re-query both
 * providers. A null result is rejected by Preconditions.checkNotNull.
 */
package com.solraren.android.internal.dagger.application;

import android.app.Application;

import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.util.UriBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesTasksFactoryInstanceFactory implements Factory<TasksFactory> {
  private final ApplicationModule module;
  private final Provider<UriBuilder> uriBuilderProvider;
  private final Provider<Application> applicationProvider;

  /**
   * Each assert runs only when Java assertions are enabled, so in normal runs a null module or
   * provider is accepted here and fails later in get.
   */
  public ApplicationModule_ProvidesTasksFactoryInstanceFactory(ApplicationModule module, Provider<UriBuilder> uriBuilderProvider, Provider<Application> applicationProvider) {  
    assert module != null;
    this.module = module;
    assert uriBuilderProvider != null;
    this.uriBuilderProvider = uriBuilderProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TasksFactory get() {  
    return Preconditions.checkNotNull(
        module.providesTasksFactoryInstance(uriBuilderProvider.get(), applicationProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that simply forwards to the constructor with the same three arguments.
   */
  public static Factory<TasksFactory> create(ApplicationModule module, Provider<UriBuilder> uriBuilderProvider, Provider<Application> applicationProvider) {  
    return new ApplicationModule_ProvidesTasksFactoryInstanceFactory(module, uriBuilderProvider, applicationProvider);
  }
}
