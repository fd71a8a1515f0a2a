/*
 * Adapts AsyncModule.provideThreadPool to a Factory. Each get() asks the module again without
 * caching, and a null result becomes a NullPointerException with an explanatory message.
 */
package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.async.ThreadExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AsyncModule_ProvideThreadPoolFactory implements Factory<ThreadExecutor> {
  private final AsyncModule module;

  public AsyncModule_ProvideThreadPoolFactory(AsyncModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ThreadExecutor get() {
    // Repeated calls still yield a single executor, because the module returns its stored field
    // rather than building a new one.
    return Preconditions.checkNotNull(
        module.provideThreadPool(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ThreadExecutor> create(AsyncModule module) {
    return new AsyncModule_ProvideThreadPoolFactory(module);
  }
}
