package com.solraren.android.internal.validator;

import android.support.annotation.NonNull;

import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.preferences.PrefsHelper;

import java.util.Random;

/**
 * Decides whether this install is inside the sample of tracked installs. The random draw is made
 * once and kept, so an install stays in or out for a given rate.
 */
public class InSampleIntervalValidator {

    private static final String SAMPLE_DRAW = "sample_draw";

    @NonNull
    private final PrefsHelper mPrefsHelper;
    @NonNull
    private final Logger mLogger;

    public InSampleIntervalValidator(@NonNull PrefsHelper prefsHelper, @NonNull Logger logger) {
        mPrefsHelper = prefsHelper;
        mLogger = logger;
    }

    /**
     * @param sampleRate the tracked share of installs, from 0 (none) to 1 (all)
     */
    public boolean isInSampleInterval(float sampleRate) {
        float draw = mPrefsHelper.getFloat(SAMPLE_DRAW, -1f);
        if (draw < 0) {
            draw = new Random().nextFloat();
            mPrefsHelper.putFloat(SAMPLE_DRAW, draw);
        }
        boolean inSample = draw < sampleRate;
        mLogger.d("draw %f for sample rate %f: in sample %b", draw, sampleRate, inSample);
        return inSample;
    }
}
