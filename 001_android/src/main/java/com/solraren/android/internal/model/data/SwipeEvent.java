/*
 * Adds a finger direction, a dragged distance and a velocity to the touch fields, for the swipe
 * kinds built by subclasses. Each concrete builder sets these fields and the touch fields, then
 * its build passes the builder to this constructor. The constructor copies the values into final
 * fields.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

/**
 * Common part of drag and flick: where the finger went, how far in pixels and how fast in pixels
 * per second.
 */
public abstract class SwipeEvent extends TouchEvent {

    @FingerDirection
    private final int mFingerDirection;
    private final float mTargetViewDistanceDragged;
    private final float mTargetViewVelocity;

    /**
     * Package-private, so only event classes in this package can extend it.
     */
    SwipeEvent(@NonNull final SwipeEventBuilder<?> builder) {
        super(builder);
        mFingerDirection = builder.mFingerDirection;
        mTargetViewDistanceDragged = builder.mTargetViewDistanceDragged;
        mTargetViewVelocity = builder.mTargetViewVelocity;
    }

    @FingerDirection
    public int getFingerDirection() {
        return mFingerDirection;
    }

    public float getTargetViewDistanceDragged() {
        return mTargetViewDistanceDragged;
    }

    public float getTargetViewVelocity() {
        return mTargetViewVelocity;
    }

    public abstract static class SwipeEventBuilder<T extends SwipeEvent> extends TouchEventBuilder<T> {
        @FingerDirection
        private int mFingerDirection = FINGER_DIRECTION_NULL;
        /**
         * Both floats start at 0 when their setters are never called.
         */
        private float mTargetViewDistanceDragged;
        private float mTargetViewVelocity;

        /**
         * Returns the swipe builder type, so after this call only swipe, touch and action setters
         * chain, not those of the concrete builder.
         */
        @NonNull
        public SwipeEventBuilder<T> setFingerDirection(@FingerDirection final int fingerDirection) {
            mFingerDirection = fingerDirection;
            return this;
        }

        @NonNull
        public SwipeEventBuilder<T> setTargetViewDistanceDragged(final float distance) {
            mTargetViewDistanceDragged = distance;
            return this;
        }

        @NonNull
        public SwipeEventBuilder<T> setTargetViewVelocity(final float velocity) {
            mTargetViewVelocity = velocity;
            return this;
        }
    }
}
