/*
 * Dagger MembersInjector for NetworkTransaction. It keeps a Provider of ThreadExecutor and, on
 * injectMembers, writes one value from that provider into the instance's mExecutor field. create()
 * is a static factory for the injector, and injectMExecutor makes the same assignment for a given
 * instance and provider.
 */
package com.solraren.android.internal.network;

import com.solraren.android.internal.async.ThreadExecutor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkTransaction_MembersInjector implements
        MembersInjector<NetworkTransaction> {
  private final Provider<ThreadExecutor> mExecutorProvider;

  public NetworkTransaction_MembersInjector(Provider<ThreadExecutor> mExecutorProvider) {  
    // Java assert runs only when assertions are enabled, so otherwise a null provider is stored
    // and fails later at get().
    assert mExecutorProvider != null;
    this.mExecutorProvider = mExecutorProvider;
  }

  public static MembersInjector<NetworkTransaction> create(
      Provider<ThreadExecutor> mExecutorProvider) {  
    return new NetworkTransaction_MembersInjector(mExecutorProvider);
  }

  @Override
  public void injectMembers(NetworkTransaction instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection; whether instances share one executor depends on the
    // provider's scope.
    instance.mExecutor = mExecutorProvider.get();
  }

  public static void injectMExecutor(
      NetworkTransaction instance, Provider<ThreadExecutor> mExecutorProvider) {
    instance.mExecutor = mExecutorProvider.get();
  }
}
