/*
 * Records the gestures seen by the glass pane as analytics events. handleEvent resets the
 * per-gesture fields and finds the target view on each down, then feeds the detector, whose
 * callbacks set flags or queue events; on up it queues a long press or a drag from those flags.
 * Each builder comes from the session, is filled from the target view, serialized to JSON and
 * passed to the session's events processor. The fields hold one gesture at a time, so events must
 * arrive in the order the touches happen.
 */
package com.solraren.android.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.dagger.session.SessionComponent;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.model.data.SwipeEvent;
import com.solraren.android.internal.model.data.TapEvent;
import com.solraren.android.internal.model.data.TouchEvent;
import com.solraren.android.internal.util.ResourceUtils;

/**
 * Turns the touches that reach the glass pane into tap, double tap, long press, drag and flick
 * events on the view under the finger. Android's GestureDetector recognises the gestures. Runs on
 * the UI thread, for every touch.
 */
public class TouchEventHandler extends GestureDetector.SimpleOnGestureListener {

    /**
     * Converts pixels per millisecond into pixels per second, the unit of the detector's fling
     * velocities.
     */
    private static final float MS_PER_SECOND = 1000f;

    @NonNull
    private final GestureDetector mGestureDetector;
    @Nullable
    private View mTarget;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private boolean mDragging;
    private boolean mFlung;
    private boolean mLongPressed;

    public TouchEventHandler() {
        // The detector takes the application from the session component, which must exist before
        // this handler is built.
        mGestureDetector = new GestureDetector(SingletonProvider.getSessionComponent().getApplication(), this);
    }

    public void handleEvent(@NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mDownTime = event.getEventTime();
            mDragging = false;
            mFlung = false;
            mLongPressed = false;
            View glassPane = SingletonProvider.getSessionComponent().getSession().getGlass().getGlassPaneLayout();
            // The target is chosen once, at the down point; every event of the gesture reports
            // this view even if the finger moves off it.
            mTarget = findViewUnder(glassPane, (int) mDownX, (int) mDownY);
        }
        mGestureDetector.onTouchEvent(event);
        // Only the touches of a view that takes the press reach the glass pane after it, so a long
        // press counts when the finger lifts. A fling is reported by the detector; a move that ends
        // without one is a drag.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        if (mLongPressed) {
            queue(touchEvent(ActionEvent.LONG_PRESS));
        } else if (mDragging && !mFlung) {
            float dx = event.getRawX() - mDownX;
            float dy = event.getRawY() - mDownY;
            // A duration of at least 1 ms keeps the division from dividing by zero; a 300 px drag
            // over 150 ms gives 300 × 1000 / 150 = 2000 px/s.
            long duration = Math.max(1, event.getEventTime() - mDownTime);
            queueSwipe(ActionEvent.DRAG, dx, dy, (float) Math.hypot(dx, dy) * MS_PER_SECOND / duration);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The cast relies on the session producing a TapEventBuilder for TAP; when neither the
        // target nor any ancestor is clickable the tap is marked unresponsive.
        TapEvent.TapEventBuilder tap = (TapEvent.TapEventBuilder) touchEvent(ActionEvent.TAP);
        queue(tap.setTouchUnresponsive(!isClickable(mTarget)));
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The detector reports a second tap here instead of confirming a single tap, so a double
        // tap yields no TAP event.
        queue(touchEvent(ActionEvent.DOUBLE_TAP));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLongPressed = true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mDragging = true;
        // Only the flag is set; the drag is measured at the up, and a fling sets mFlung so that
        // measurement is skipped.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mFlung = true;
        // The distance runs from the down point to the last event, while the speed is the length
        // of the detector's velocity, so 300 and 400 px/s give 500.
        queueSwipe(ActionEvent.FLICK, e2.getRawX() - mDownX, e2.getRawY() - mDownY,
                (float) Math.hypot(velocityX, velocityY));
        return true;
    }

    private void queueSwipe(@ActionEvent.FingerAction int action, float dx, float dy, float velocity) {
        SwipeEvent.SwipeEventBuilder<?> swipe = (SwipeEvent.SwipeEventBuilder<?>) touchEvent(action);
        queue(swipe.setFingerDirection(direction(dx, dy))
                .setTargetViewDistanceDragged((float) Math.hypot(dx, dy))
                .setTargetViewVelocity(velocity));
    }

    /**
     * The event's builder, filled with the view under the finger.
     */
    @NonNull
    private TouchEvent.TouchEventBuilder<?> touchEvent(@ActionEvent.FingerAction int action) {
        SessionComponent component = SingletonProvider.getSessionComponent();
        TouchEvent.TouchEventBuilder<?> builder = component.getSession().produceEventBuilder(action);
        if (mTarget != null) {
            // Without a target, as when the down fell outside every visible view, the builder
            // leaves with only what the session filled in.
            builder.setTouchPath(component.getPathDescriptor().generateAnalyticsPath(mTarget))
                    .setViewLabel(mTarget instanceof TextView ? String.valueOf(((TextView) mTarget).getText()) : "")
                    .setViewId(ResourceUtils.getResourceEntryName(mTarget, ""))
                    .setViewAccessibilityLabel(mTarget.getContentDescription() == null
                            ? "" : mTarget.getContentDescription().toString());
        }
        return builder;
    }

    private void queue(@NonNull ActionEvent.Builder<?> builder) {
        Session session = SingletonProvider.getSessionComponent().getSession();
        session.getEventsProcessor().processEvent(session.getJsonProxy().serializeToJson(builder.build()));
    }

    @ActionEvent.FingerDirection
    static int direction(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return ActionEvent.FINGER_DIRECTION_NULL;
        }
        // A tie, as (5, 5), falls through to the vertical case and yields DOWN.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? ActionEvent.FINGER_DIRECTION_RIGHT : ActionEvent.FINGER_DIRECTION_LEFT;
        }
        return dy > 0 ? ActionEvent.FINGER_DIRECTION_DOWN : ActionEvent.FINGER_DIRECTION_UP;
    }

    /**
     * The deepest visible view at these screen coordinates, the last drawn child first.
     */
    @Nullable
    private static View findViewUnder(@NonNull View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Hidden views and points outside the bounds end this branch; bounds are half open, so an
        // x equal to left plus width is outside.
        if (view.getVisibility() != View.VISIBLE || x < location[0] || y < location[1]
                || x >= location[0] + view.getWidth() || y >= location[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = findViewUnder(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return view;
    }

    /**
     * Whether the view or one of its parents reacts to clicks.
     */
    private static boolean isClickable(@Nullable View view) {
        // Climbs through getParent until a parent is not a View; a null start returns false at
        // once.
        for (Object current = view; current instanceof View; current = ((View) current).getParent()) {
            if (((View) current).isClickable()) {
                return true;
            }
        }
        return false;
    }
}
