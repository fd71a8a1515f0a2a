package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.util.HttpConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HttpModule_ProvideConnectorFactory implements Factory<HttpConnection> {
  private final HttpModule module;

  public HttpModule_ProvideConnectorFactory(HttpModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpConnection get() {
    return Preconditions.checkNotNull(
        module.provideConnector(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpConnection> create(HttpModule module) {
    return new HttpModule_ProvideConnectorFactory(module);
  }
}
