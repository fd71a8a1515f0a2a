/*
 * Sets NetworkTransaction's mExecutor from a Provider<ThreadExecutor>, calling get() once for each
 * injection. injectMembers throws NullPointerException for a null instance, while the static
 * injectMExecutor makes the same assignment without that check.
 */
package com.solraren.android.internal.events.processing;

import com.solraren.android.internal.async.ThreadExecutor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkTransaction_MembersInjector implements MembersInjector<NetworkTransaction> {
  private final Provider<ThreadExecutor> mExecutorProvider;

  public NetworkTransaction_MembersInjector(Provider<ThreadExecutor> mExecutorProvider) {  
    // Checked only when Java assertions are enabled.
    assert mExecutorProvider != null;
    this.mExecutorProvider = mExecutorProvider;
  }

  public static MembersInjector<NetworkTransaction> create(Provider<ThreadExecutor> mExecutorProvider) {  
      return new NetworkTransaction_MembersInjector(mExecutorProvider);
  }

  @Override
  public void injectMembers(NetworkTransaction instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mExecutor = mExecutorProvider.get();
  }

  public static void injectMExecutor(NetworkTransaction instance, Provider<ThreadExecutor> mExecutorProvider) {
    instance.mExecutor = mExecutorProvider.get();
  }
}
