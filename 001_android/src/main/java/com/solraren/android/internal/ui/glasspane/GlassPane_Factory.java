/*
 * Supplies GlassPane objects to Dagger: each get() call asks the context provider for a Context
 * and builds a new GlassPane from it.
 */
package com.solraren.android.internal.ui.glasspane;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GlassPane_Factory implements Factory<GlassPane> {
  private final Provider<Context> contextProvider;

  public GlassPane_Factory(Provider<Context> contextProvider) {  
    // The assert only checks when Java assertions are enabled, so a null provider can be stored
    // here.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public GlassPane get() {  
    return new GlassPane(contextProvider.get());
  }

  public static Factory<GlassPane> create(Provider<Context> contextProvider) {  
    return new GlassPane_Factory(contextProvider);
  }
}
