/*
 * Hands each attach and detach request to the monitoring strategy that a cache holds for the
 * activity.
 */
package com.solraren.android.internal.screenmonitoring;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.screenmonitoring.strategies.IActivityMonitoringStrategy;

/**
 * Reports the screens inside an activity through the strategy that fits it.
 */
class ScreenMonitoringService implements IScreenMonitoringService {

    @NonNull
    private final StrategiesCache mStrategiesCache = new StrategiesCache(new ActivityValidator(),
            SingletonProvider.getAppComponent().getDateTimeUtil());

    @Override
    public boolean attachTo(@NonNull Activity activity, IScreenChangedCallback screenChangedCallback) {
        // The strategy from get is used at once; attachTo's result tells the caller whether
        // fragment screens will be reported.
        return mStrategiesCache.get(activity).attachTo(activity, screenChangedCallback);
    }

    @Override
    public void detachFrom(@NonNull Activity activity) {
        // getFromCache may return null, for example for an activity that was never attached, and
        // then detach does nothing.
        IActivityMonitoringStrategy strategy = mStrategiesCache.getFromCache(activity);
        if (strategy != null) {
            strategy.detachFrom(activity);
        }
    }
}
