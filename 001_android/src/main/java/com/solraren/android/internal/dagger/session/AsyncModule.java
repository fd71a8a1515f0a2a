/*
 * Creates one ThreadExecutor when the module is constructed and returns that same instance on
 * every provideThreadPool call, so all consumers share one executor per module.
 */
package com.solraren.android.internal.dagger.session;

import android.support.annotation.NonNull;

import com.solraren.android.internal.async.ThreadExecutor;

import dagger.Module;
import dagger.Provides;

@Module
public class AsyncModule {

  private final ThreadExecutor mThreadExecutor;

  public AsyncModule() {
    mThreadExecutor = new ThreadExecutor();
  }

  @Provides
  @NonNull
  public ThreadExecutor provideThreadPool() {
    return mThreadExecutor;
  }
}
