package com.solraren.android.internal.dagger.session;

import android.support.annotation.NonNull;

import com.solraren.android.internal.util.HttpConnection;

import dagger.Module;
import dagger.Provides;

@Module
public class HttpModule {

  private final HttpConnection mConnector;

  public HttpModule() {
    mConnector = new HttpConnection();
  }

  @Provides
  @NonNull
  public HttpConnection provideConnector() {
    return mConnector;
  }
}
