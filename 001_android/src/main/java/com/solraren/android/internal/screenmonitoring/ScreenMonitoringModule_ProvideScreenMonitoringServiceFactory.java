/*
 * Dagger Factory that calls ScreenMonitoringModule.provideScreenMonitoringService on every get and
 * rejects a null result.
 */
package com.solraren.android.internal.screenmonitoring;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenMonitoringModule_ProvideScreenMonitoringServiceFactory implements Factory<IScreenMonitoringService> {
	private final ScreenMonitoringModule module;

	public ScreenMonitoringModule_ProvideScreenMonitoringServiceFactory(ScreenMonitoringModule module) {  
		assert module != null;
		this.module = module;
	}

	@Override
	public IScreenMonitoringService get() {  
		// A null from the module becomes a NullPointerException carrying this message, so
		// consumers never receive null.
		return Preconditions.checkNotNull(
				module.provideScreenMonitoringService(), "Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * This static creator is the entry point used to obtain the factory for a module instance.
	 */
	public static Factory<IScreenMonitoringService> create(ScreenMonitoringModule module) {  
		return new ScreenMonitoringModule_ProvideScreenMonitoringServiceFactory(module);
	}
}
