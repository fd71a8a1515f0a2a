/*
 * Measures how long each fragment takes to appear and reports that time through a screen-change
 * callback. attachTo registers a ScreenChangedCallbackWrapper with the activity's support
 * FragmentManager and records it for that activity; detachFrom unregisters the wrapper and forgets
 * it. The wrapper stores a start time, keyed by fragment hashCode, when a fragment is
 * pre-attached, or when it is started if no time is stored yet. On resume it reports the current
 * time minus the stored start and then clears the entry.
 */
package com.solraren.android.internal.screenmonitoring.strategies;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SparseArrayCompat;

import com.solraren.android.internal.screenmonitoring.IScreenChangedCallback;
import com.solraren.android.internal.util.DateTimeUtil;
import com.solraren.android.internal.util.MathUtil;

import java.util.Map;

public class FragmentActivityMonitoringStrategy implements IActivityMonitoringStrategy {

	/**
	 * Keyed by activity instance, with one wrapper per attached activity.
	 */
	private final Map<Activity, ScreenChangedCallbackWrapper> mCallbacks = new ArrayMap<>();
	@NonNull private final DateTimeUtil mDateTimeUtils;

	public FragmentActivityMonitoringStrategy(@NonNull DateTimeUtil dateTimeUtil) {
		mDateTimeUtils = dateTimeUtil;
	}

	@Override
	public boolean attachTo(@NonNull Activity activity, @NonNull IScreenChangedCallback callback) {
		// A non-FragmentActivity is refused with false, and nothing is registered or recorded.
		if (!(activity instanceof FragmentActivity)) {
			return false;
		}

		ScreenChangedCallbackWrapper callbackWrapper =
				new ScreenChangedCallbackWrapper(mDateTimeUtils, callback);
		mCallbacks.put(activity, callbackWrapper);

		FragmentActivity fragmentActivity = (FragmentActivity) activity;
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		// The true flag makes registration recursive, so child fragments' lifecycles are measured
		// too.
		fragmentManager.registerFragmentLifecycleCallbacks(callbackWrapper, true);
		return true;
	}

	@Override
	public void detachFrom(@NonNull Activity activity) {
		// Expects an activity that attachTo accepted; any other activity fails this cast with a
		// ClassCastException.
		FragmentActivity fragmentActivity = (FragmentActivity) activity;
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		// remove both drops the map entry and returns the same wrapper instance that was
		// registered, which the manager needs in order to unregister it.
		fragmentManager.unregisterFragmentLifecycleCallbacks(mCallbacks.remove(activity));
	}

	@RestrictTo(RestrictTo.Scope.TESTS)
	@Override
	@Nullable
	public IScreenChangedCallback callback(@NonNull Activity activity) {
		ScreenChangedCallbackWrapper screenChangedCallback = mCallbacks.get(activity);
		// Tests get back the caller's original callback, not the wrapper.
		return screenChangedCallback != null ? screenChangedCallback.wrappedCallback() : null;
	}

	@RestrictTo(RestrictTo.Scope.TESTS)
	@Nullable
	ScreenChangedCallbackWrapper unwrappedCallback(@NonNull Activity activity) {
		return mCallbacks.get(activity);
	}

	static class ScreenChangedCallbackWrapper
			extends FragmentManager.FragmentLifecycleCallbacks implements IScreenChangedCallback {

		/**
		 * Maps fragment hashCode to the start timestamp taken from DateTimeUtil.currentTimeMillis.
		 */
		private final SparseArrayCompat<Long> mLoadingTimeMapper = new SparseArrayCompat<>();
		private final DateTimeUtil mDateTimeUtils;
		@NonNull private final IScreenChangedCallback mScreenChangedCallback;

		ScreenChangedCallbackWrapper(@NonNull DateTimeUtil dateTimeUtils,
				@NonNull IScreenChangedCallback screenChangedCallback) {
			mDateTimeUtils = dateTimeUtils;
			mScreenChangedCallback = screenChangedCallback;
		}

		@Override
		public void onFragmentPreAttached(FragmentManager fm, Fragment fragment, Context context) {
			super.onFragmentPreAttached(fm, fragment, context);
			// Pre-attach is the earliest hook, so loading time is measured from here when
			// possible.
			mLoadingTimeMapper.put(fragment.hashCode(), mDateTimeUtils.currentTimeMillis());
		}

		@Override
		public void onFragmentStarted(FragmentManager fm, Fragment fragment) {
			int fragmentHash = fragment.hashCode();
			int index = mLoadingTimeMapper.indexOfKey(fragmentHash);
			// A time is recorded here only when none exists, for example when a fragment is
			// started again after an earlier resume cleared its entry. That later cycle is then
			// measured from start to resume.
			if (index < 0) {
				mLoadingTimeMapper.put(fragmentHash, mDateTimeUtils.currentTimeMillis());
			}
			super.onFragmentStarted(fm, fragment);
		}

		@Override
		public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
			super.onFragmentResumed(fm, fragment);
			long currentTime = mDateTimeUtils.currentTimeMillis();
			int fragmentHash = fragment.hashCode();
			// With no stored start, the default is currentTime, so the reported time is 0. For
			// example, pre-attach at 1000 and resume at 1250 gives 250 ms.
			long prevTime = mLoadingTimeMapper.get(fragmentHash, currentTime);
			long loadingTime = currentTime - prevTime;

			// Clearing the entry lets the next start record a fresh time instead of reusing this
			// one.
			mLoadingTimeMapper.remove(fragmentHash);

			// The long difference is narrowed to int through MathUtil before it is reported.
			onScreenChanged(fragment.getActivity(), fragment, MathUtil.safeLongToInt(loadingTime));
		}

		@Override
		public void onScreenChanged(@NonNull Activity activity, @NonNull Fragment fragment,
				int screenLoadingTimeMs) {
			mScreenChangedCallback.onScreenChanged(activity, fragment, screenLoadingTimeMs);
		}

		@NonNull
		IScreenChangedCallback wrappedCallback() {
			return mScreenChangedCallback;
		}

		@RestrictTo(RestrictTo.Scope.TESTS)
		SparseArrayCompat<Long> loadingTimeMapper() {
			return mLoadingTimeMapper;
		}
	}
}
