/*
 * Holds the strings that describe the view under the finger: touch path, label, id and
 * accessibility label. Concrete builders extend the generic builder and fill these strings through
 * its setters. They then pass themselves to this constructor, which copies the strings into final
 * fields.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

/**
 * Common part of the finger events: the view under the finger.
 */
public abstract class TouchEvent extends ActionEvent {

    @NonNull
    private final String mTouchPath;
    @NonNull
    private final String mViewLabel;
    @NonNull
    private final String mViewId;
    @NonNull
    private final String mViewAccessibilityLabel;

    /**
     * Package-private, so subclasses must live in this package; the builder's type parameter lets
     * one set of setters serve every touch kind.
     */
    TouchEvent(@NonNull final TouchEventBuilder<?> builder) {
        super(builder);
        mTouchPath = builder.mTouchPath;
        mViewLabel = builder.mViewLabel;
        mViewId = builder.mViewId;
        mViewAccessibilityLabel = builder.mViewAccessibilityLabel;
    }

    @NonNull
    public String getTouchPath() {
        return mTouchPath;
    }

    @NonNull
    public String getViewLabel() {
        return mViewLabel;
    }

    @NonNull
    public String getViewId() {
        return mViewId;
    }

    @NonNull
    public String getViewAccessibilityLabel() {
        return mViewAccessibilityLabel;
    }

    public abstract static class TouchEventBuilder<T extends TouchEvent> extends ActionEvent.Builder<T> {
        /**
         * All four strings start empty, so a field a builder never sets is sent as empty text
         * rather than null.
         */
        @NonNull
        private String mTouchPath = "";
        @NonNull
        private String mViewLabel = "";
        @NonNull
        private String mViewId = "";
        @NonNull
        private String mViewAccessibilityLabel = "";

        /**
         * Each setter here returns TouchEventBuilder<T>, so after one of them the chain cannot
         * reach a subclass setter such as setTouchUnresponsive; call subclass setters first.
         */
        @NonNull
        public TouchEventBuilder<T> setTouchPath(@NonNull final String touchPath) {
            mTouchPath = touchPath;
            return this;
        }

        @NonNull
        public TouchEventBuilder<T> setViewLabel(@NonNull final String viewLabel) {
            mViewLabel = viewLabel;
            return this;
        }

        @NonNull
        public TouchEventBuilder<T> setViewId(@NonNull final String viewId) {
            mViewId = viewId;
            return this;
        }

        @NonNull
        public TouchEventBuilder<T> setViewAccessibilityLabel(@NonNull final String viewAccessibilityLabel) {
            mViewAccessibilityLabel = viewAccessibilityLabel;
            return this;
        }
    }
}
