/*
 * Fills the listener's protected session field from a provider, either through a reusable injector
 * instance or through a static one-off call.
 */
package com.solraren.android.internal.listeners;

import com.solraren.android.internal.Session;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CsComponentChange_MembersInjector
    implements MembersInjector<CsComponentChange> {
  private final Provider<Session> mSessionProvider;

  public CsComponentChange_MembersInjector(Provider<Session> mSessionProvider) {
    assert mSessionProvider != null;
    this.mSessionProvider = mSessionProvider;
  }

  public static MembersInjector<CsComponentChange> create(
      Provider<Session> mSessionProvider) {
    return new CsComponentChange_MembersInjector(mSessionProvider);
  }

  @Override
  public void injectMembers(CsComponentChange instance) {
    // Fails fast with a descriptive message rather than assigning into a null listener.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSession = mSessionProvider.get();
  }

  /**
   * Unlike the instance method, this static form has no null check on the listener.
   */
  public static void injectMSession(
      CsComponentChange instance, Provider<Session> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }
}
