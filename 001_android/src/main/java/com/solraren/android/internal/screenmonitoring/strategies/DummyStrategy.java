package com.solraren.android.internal.screenmonitoring.strategies;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solraren.android.internal.screenmonitoring.IScreenChangedCallback;

/**
 * For activities whose screens cannot be followed: it takes none of them on.
 */
public class DummyStrategy implements IActivityMonitoringStrategy {

    @Override
    public boolean attachTo(@NonNull Activity activity, @NonNull IScreenChangedCallback callback) {
        return false;
    }

    @Override
    public void detachFrom(@NonNull Activity activity) {
    }

    @Override
    public IScreenChangedCallback callback(@NonNull Activity activity) {
        return null;
    }
}
