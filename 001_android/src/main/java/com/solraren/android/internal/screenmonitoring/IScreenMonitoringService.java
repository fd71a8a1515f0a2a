/*
 * Lets a caller hook an activity for screen-change callbacks and unhook it again; callers must
 * check the boolean that attachTo returns.
 */
package com.solraren.android.internal.screenmonitoring;

import android.app.Activity;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

public interface IScreenMonitoringService {
	@CheckResult
	boolean attachTo(@NonNull Activity activity, IScreenChangedCallback screenChangedCallback);
	void detachFrom(@NonNull Activity activity);
}
