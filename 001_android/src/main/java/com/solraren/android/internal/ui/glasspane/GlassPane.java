package com.solraren.android.internal.ui.glasspane;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solraren.android.R;

import javax.inject.Inject;

/**
 * Puts one {@link GlassPaneLayout} between the live activity's decor view and its content, so
 * that every touch passes through it before reaching the view under the finger.
 */
public class GlassPane implements IGlassPane {

    @NonNull
    private final GlassPaneLayout mGlassPaneLayout;
    @Nullable
    private FrameLayout mDecorView;
    @Nullable
    private String mCurrentScreenUrl;

    @Inject
    public GlassPane(@NonNull Context context) {
        mGlassPaneLayout = new GlassPaneLayout(context);
        mGlassPaneLayout.setId(R.id.cs_glass_pane);
    }

    @Override
    public void attachGlassPane(@NonNull Activity activity) {
        detachGlassPane(null);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        moveChildren(decorView, mGlassPaneLayout);
        decorView.addView(mGlassPaneLayout,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDecorView = decorView;
    }

    /**
     * Gives the content back to the decor view. Without an activity, the pane leaves the one it is
     * attached to; an activity it is not attached to is left as it is.
     */
    @Override
    public void detachGlassPane(@Nullable Activity activityToDetach) {
        FrameLayout decorView = activityToDetach == null
                ? mDecorView : (FrameLayout) activityToDetach.getWindow().getDecorView();
        if (decorView == null || mGlassPaneLayout.getParent() != decorView) {
            return;
        }
        decorView.removeView(mGlassPaneLayout);
        moveChildren(mGlassPaneLayout, decorView);
        mDecorView = null;
    }

    private static void moveChildren(@NonNull ViewGroup from, @NonNull ViewGroup to) {
        while (from.getChildCount() > 0) {
            View child = from.getChildAt(0);
            from.removeViewAt(0);
            to.addView(child);
        }
    }

    /**
     * Touches are no longer followed once the session stops.
     */
    @Override
    public void stopSession() {
        pauseListeners();
    }

    @Override
    public void pauseListeners() {
        mGlassPaneLayout.pause();
    }

    @Override
    public void resumeListeners() {
        mGlassPaneLayout.resume();
    }

    @Nullable
    @Override
    public FrameLayout getDecorView() {
        return mDecorView;
    }

    @Nullable
    @Override
    public String getCurrentScreenUrl() {
        return mCurrentScreenUrl;
    }

    @Override
    public void setCurrentScreenUrl(@Nullable String currentScreenUrl) {
        mCurrentScreenUrl = currentScreenUrl;
    }

    @NonNull
    @Override
    public GlassPaneLayout getGlassPaneLayout() {
        return mGlassPaneLayout;
    }
}
