/*
 * Receives notice that a fragment of an activity became the shown screen, with its measured
 * loading time in milliseconds.
 */
package com.solraren.android.internal.screenmonitoring;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public interface IScreenChangedCallback {
	void onScreenChanged(@NonNull Activity activity, @NonNull Fragment fragment, int screenLoadingTimeMs);
}
