/*
 * Holds a crash action event, made of a message and an integer origin, set through a builder that
 * fixes the action to crash. On build, the builder's values are copied into final fields, and
 * isFatal returns false for every instance.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class CrashEvent extends ActionEvent {

    @NonNull
    private final String mMessage;
    private final int mCrashOrigin;

    private CrashEvent(@NonNull final CrashEventBuilder builder) {
        super(builder);
        mMessage = builder.mMessage;
        mCrashOrigin = builder.mCrashOrigin;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    public int getCrashOrigin() {
        return mCrashOrigin;
    }

    /**
     * The only crash events built here report a misuse of the SDK, which does not end the app.
     */
    public boolean isFatal() {
        return false;
    }

    public static class CrashEventBuilder extends ActionEvent.Builder<CrashEvent> {
        @NonNull
        private String mMessage = "";
        /**
         * Stays 0 when setCrashOrigin is never called, just as the message stays empty when
         * setMessage is never called.
         */
        private int mCrashOrigin = 0;

        public CrashEventBuilder() {
            // The action is fixed in the constructor, so every build of this builder yields a
            // crash action.
            setEventAction(ActionEvent.CRASH);
        }

        @NonNull
        public CrashEventBuilder setCrashOrigin(final int crashOrigin) {
            mCrashOrigin = crashOrigin;
            return this;
        }

        @NonNull
        public CrashEventBuilder setMessage(@NonNull final String message) {
            mMessage = message;
            return this;
        }

        @NonNull
        @Override
        public CrashEvent build() {
            return new CrashEvent(this);
        }
    }
}
