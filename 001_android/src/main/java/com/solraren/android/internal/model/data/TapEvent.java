/*
 * A touch event that also records whether the tap hit a view that ignores clicks, with a builder
 * that fixes the action to tap.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class TapEvent extends TouchEvent {

    /**
     * True when neither the tapped view nor any parent reacts to clicks.
     */
    private final boolean mTouchUnresponsive;

    private TapEvent(@NonNull final TapEventBuilder builder) {
        super(builder);
        mTouchUnresponsive = builder.mTouchUnresponsive;
    }

    public boolean isTouchUnresponsive() {
        return mTouchUnresponsive;
    }

    public static class TapEventBuilder extends TouchEventBuilder<TapEvent> {
        /**
         * False unless it is set, so a tap counts as responsive by default.
         */
        private boolean mTouchUnresponsive = false;

        public TapEventBuilder() {
            setEventAction(ActionEvent.TAP);
        }

        @NonNull
        public TapEventBuilder setTouchUnresponsive(final boolean touchUnresponsive) {
            mTouchUnresponsive = touchUnresponsive;
            return this;
        }

        @NonNull
        @Override
        public TapEvent build() {
            return new TapEvent(this);
        }
    }
}
