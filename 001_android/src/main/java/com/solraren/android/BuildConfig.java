package com.solraren.android;

/**
 * Build constants of the core, in the shape of the survey module's BuildConfig.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.solraren.android";
    /**
     * Used when the host app names no configuration server in its manifest meta-data.
     */
    public static final String PROJECT_CONFIG_URL = "https://config.solraren.com/android/config/v2/";
    public static final int VERSION_CODE = 1044307;
    public static final String VERSION_NAME = "4.43.7";
}
