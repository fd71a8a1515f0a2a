/*
 * A FrameLayout that shows each touch event it dispatches to a TouchEventHandler before normal
 * dispatch, so touches are observed without being consumed. pause and resume set a flag that
 * dispatchTouchEvent checks, and while it is set events skip the handler and are only logged.
 */
package com.solraren.android.internal.ui.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solraren.android.internal.logging.Logger;
import com.solraren.android.sdk.TouchEventHandler;

public class GlassPaneLayout extends FrameLayout {

    private final Logger logger = new Logger("GlassPaneLayout");
    /**
     * Package-visible so a test can inject a handler; if left null, one is created on the first
     * unpaused event.
     */
    @VisibleForTesting
    TouchEventHandler touchHandler;

    /**
     * Starts false, so a new layout forwards events until pause is called.
     */
    private boolean paused = false;

    public GlassPaneLayout(Context context) {
        super(context);
    }

    public GlassPaneLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GlassPaneLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GlassPaneLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forward the event to the handler unless interception is paused; the view always gets it.
        if (!paused) {
            // A handler that was already set is kept, not replaced.
            if (touchHandler == null) {
                touchHandler = new TouchEventHandler();
            }
            touchHandler.handleEvent(ev);
        } else {
            logger.d("Event Interception paused");
        }
        // The handler's work never changes whether the event counts as consumed.
        return super.dispatchTouchEvent(ev);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
