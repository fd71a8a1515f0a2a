/*
 * Dagger factory for PathDescriptor that delegates to
 * SessionUtilitiesModule.providePathDescriptor. That method is unscoped and constructs a new
 * object, so each get returns a fresh PathDescriptor.
 */
package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.ui.processor.descriptors.PathDescriptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionUtilitiesModule_ProvidePathDescriptorFactory
    implements Factory<PathDescriptor> {
  private final SessionUtilitiesModule module;

  public SessionUtilitiesModule_ProvidePathDescriptorFactory(SessionUtilitiesModule module) {
    // Checked only when Java assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public PathDescriptor get() {
    return Preconditions.checkNotNull(
        module.providePathDescriptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PathDescriptor> create(SessionUtilitiesModule module) {
    return new SessionUtilitiesModule_ProvidePathDescriptorFactory(module);
  }

  /**
   * Calls the module directly, with no null check, for callers that hold the module themselves.
   */
  public static PathDescriptor proxyProvidePathDescriptor(SessionUtilitiesModule instance) {
    return instance.providePathDescriptor();
  }
}
