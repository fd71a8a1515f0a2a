/*
 * Dagger module that hands out a new PathDescriptor, built with its no-argument constructor, on
 * each request.
 */
package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.ui.processor.descriptors.PathDescriptor;

import dagger.Module;
import dagger.Provides;

@Module
public class SessionUtilitiesModule {

  @Provides
  PathDescriptor providePathDescriptor() {
    return new PathDescriptor();
  }
}
