/*
 * Builds low-memory events that add one available-memory figure to the base snapshot. The builder
 * sets LOW_MEMORY as the action code and takes an optional memory value that defaults to 0.
 * build() copies that value together with the base fields into the private constructor.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public class LowMemoryEvent extends ActionEvent {
    /**
     * Holds whatever was passed to currentAvailableMemory, or 0 if that method was never called.
     */
    private int mCurrentAvailableMemory;

    private LowMemoryEvent(@NonNull final LowMemoryEventBuilder builder) {
        super(builder);
        // The event can read the builder's private field directly because the builder is nested in
        // the same class.
        mCurrentAvailableMemory = builder.mCurrentAvailableMemory;
    }

    public int getCurrentAvailableMemory() {
        return mCurrentAvailableMemory;
    }

    public static class LowMemoryEventBuilder extends ActionEvent.Builder<LowMemoryEvent> {
        private int mCurrentAvailableMemory = 0;

        public LowMemoryEventBuilder() {
            setEventAction(ActionEvent.LOW_MEMORY);
        }

        /**
         * Returns LowMemoryEventBuilder rather than the base Builder, so a call to build() can
         * follow directly without a cast.
         */
        public LowMemoryEventBuilder currentAvailableMemory(final int memoryLevelInKb) {
            this.mCurrentAvailableMemory = memoryLevelInKb;
            return this;
        }

        @NonNull
        @Override
        public LowMemoryEvent build() {
            return new LowMemoryEvent(this);
        }
    }
}
