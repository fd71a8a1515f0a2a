/*
 * Holds a page view action event, made of a screen title and a load time, set through a builder
 * that fixes the action to page view.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class PageViewEvent extends ActionEvent {

    @NonNull
    private final String mTitle;
    /**
     * Milliseconds the screen took to show; 0 when not measured.
     */
    private final int mLoadTime;

    private PageViewEvent(@NonNull final PageViewBuilder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mLoadTime = builder.mLoadTime;
    }

    @NonNull
    public String getTitle() {
        return mTitle;
    }

    public int getLoadTime() {
        return mLoadTime;
    }

    public static class PageViewBuilder extends ActionEvent.Builder<PageViewEvent> {
        @NonNull
        private String mTitle = "";
        /**
         * Stays 0 unless setLoadTime is called, the same value the field above uses for not
         * measured.
         */
        private int mLoadTime = 0;

        public PageViewBuilder() {
            setEventAction(ActionEvent.PAGE_VIEW);
        }

        @NonNull
        public PageViewBuilder setTitle(@NonNull final String title) {
            mTitle = title;
            return this;
        }

        @NonNull
        public PageViewBuilder setLoadTime(final int loadTimeMs) {
            // Taken as milliseconds; activity screens pass 0 here, while fragment screens pass the
            // time the monitor measured.
            mLoadTime = loadTimeMs;
            return this;
        }

        @NonNull
        @Override
        public PageViewEvent build() {
            return new PageViewEvent(this);
        }
    }
}
