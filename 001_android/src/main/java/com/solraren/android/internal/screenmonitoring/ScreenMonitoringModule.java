/*
 * Dagger module that binds IScreenMonitoringService to a new ScreenMonitoringService under
 * UserScope.
 */
package com.solraren.android.internal.screenmonitoring;

import com.solraren.android.internal.dagger.UserScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ScreenMonitoringModule {

	@UserScope
	@Provides
	public IScreenMonitoringService provideScreenMonitoringService() {
		return new ScreenMonitoringService();
	}
}
