/*
 * Lets a strategy hook an activity so that screen changes reach a callback: attachTo reports
 * whether hooking succeeded, detachFrom undoes it, and callback exposes the registered callback to
 * tests.
 */
package com.solraren.android.internal.screenmonitoring.strategies;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.solraren.android.internal.screenmonitoring.IScreenChangedCallback;

public interface IActivityMonitoringStrategy {
	boolean attachTo(@NonNull Activity activity, @NonNull IScreenChangedCallback callback);
	void detachFrom(@NonNull Activity activity);
	@RestrictTo(RestrictTo.Scope.TESTS)
	IScreenChangedCallback callback(@NonNull Activity activity);
}
