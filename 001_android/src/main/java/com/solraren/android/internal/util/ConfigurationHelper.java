package com.solraren.android.internal.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.preferences.PrefsHelper;

import javax.inject.Inject;

/**
 * Keeps the user id and the last merged project configuration in the SDK's preferences.
 */
public class ConfigurationHelper {

    private static final String USER_ID = "uid";
    private static final String LAST_CONFIG = "config";

    @Inject
    PrefsHelper mPrefsHelper;

    @Inject
    ConfigurationCompositor mConfigurationCompositor;

    /**
     * The session creates this with new, so the fields come from the application component.
     */
    public ConfigurationHelper() {
        SingletonProvider.getAppComponent().inject(this);
    }

    @Nullable
    public String getLastUserIdConfig() {
        return mPrefsHelper.getString(USER_ID, null);
    }

    public void setUserIdConfig(@NonNull String uid) {
        mPrefsHelper.putString(USER_ID, uid);
    }

    @Nullable
    public String getLastClientConfig() {
        return mPrefsHelper.getString(LAST_CONFIG, null);
    }

    public void setLastConfig(@NonNull String json) {
        mPrefsHelper.putString(LAST_CONFIG, json);
    }
}
