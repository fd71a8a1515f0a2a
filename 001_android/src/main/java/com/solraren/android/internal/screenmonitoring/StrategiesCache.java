/*
 * Chooses the monitoring strategy for an activity. Activities that the ActivityValidator accepts
 * as fragment activities get a FragmentActivityMonitoringStrategy, which is cached by activity
 * class and shared by every instance of that class. Any other activity gets a new DummyStrategy on
 * each call, and that strategy is never cached. getFromCache only looks up a strategy and never
 * creates one.
 */
package com.solraren.android.internal.screenmonitoring;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.util.ArrayMap;

import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.screenmonitoring.strategies.DummyStrategy;
import com.solraren.android.internal.screenmonitoring.strategies.FragmentActivityMonitoringStrategy;
import com.solraren.android.internal.screenmonitoring.strategies.IActivityMonitoringStrategy;
import com.solraren.android.internal.util.DateTimeUtil;

import java.util.Collections;
import java.util.Map;

class StrategiesCache {

	private static final String TAG = "StrategiesCache";
	/**
	 * The map is keyed by activity class, not by instance, and entries are never removed.
	 */
	private final ArrayMap<Class<?>, IActivityMonitoringStrategy> mStrategies = new ArrayMap<>();
	@NonNull private final ActivityValidator mActivityValidator;
	@NonNull private final Logger mLogger = new Logger(TAG);
	@NonNull private final DateTimeUtil mDateTimeUtils;

	StrategiesCache(@NonNull ActivityValidator activityValidator,
			@NonNull DateTimeUtil dateTimeUtils) {
		mActivityValidator = activityValidator;
		mDateTimeUtils = dateTimeUtils;
	}

	/**
	 * Unlike getFromCache, this may create a strategy and add it to the cache.
	 */
	IActivityMonitoringStrategy get(@NonNull Activity activity) {
		return determineAndProvideStrategy(activity);
	}

	@Nullable
	IActivityMonitoringStrategy getFromCache(@NonNull Activity activity) {
		// Returns null for a class never passed to get, or for one the validator rejected.
		return mStrategies.get(activity.getClass());
	}

	@RestrictTo(RestrictTo.Scope.TESTS)
	Map<Class<?>, IActivityMonitoringStrategy> strategies() {
		// A read-only view over the live map, so later puts show through it.
		return Collections.unmodifiableMap(mStrategies);
	}

	@NonNull
	private IActivityMonitoringStrategy determineAndProvideStrategy(@NonNull Activity activity) {
		IActivityMonitoringStrategy strategy;

		if (mActivityValidator.isValidFragmentActivity(activity)) {
			// For example, when two instances of one activity class arrive, the first call creates
			// the strategy and the second reuses it. That strategy keys its callbacks by activity
			// instance, so both attachments coexist.
			strategy = mStrategies.get(activity.getClass());
			if (strategy == null) {
				strategy = new FragmentActivityMonitoringStrategy(mDateTimeUtils);
				mStrategies.put(activity.getClass(), strategy);
			}
			mLogger.d("[ DetermineAndProvideStrategy ]: Strategy found for the FragmentActivity with the right Support API.");
		} else {
			// Not cached, so getFromCache keeps returning null for such activities.
			strategy = new DummyStrategy();
		}

		return strategy;
	}
}
