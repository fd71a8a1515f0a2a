/*
 * Dagger factory for JsonProxy that calls TrackingModule.provideProxy and throws a
 * NullPointerException if it returns null. Each call yields a new JsonProxy unless user scoping is
 * applied around this factory.
 */
package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.model.JsonProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackingModule_ProvideProxyFactory implements Factory<JsonProxy> {
  private final TrackingModule module;

  public TrackingModule_ProvideProxyFactory(TrackingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public JsonProxy get() {
    return Preconditions.checkNotNull(
        module.provideProxy(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JsonProxy> create(TrackingModule module) {
    return new TrackingModule_ProvideProxyFactory(module);
  }

  /**
   * Direct module call, without that null check.
   */
  public static JsonProxy proxyProvideProxy(TrackingModule instance) {
    return instance.provideProxy();
  }
}
