/*
 * Contract for a glass pane bound to an Activity: it attaches and detaches, pauses or resumes its
 * listeners, ends the session, and exposes its layout, a nullable decor view and a nullable
 * current screen URL.
 */
package com.solraren.android.internal.ui.glasspane;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

public interface IGlassPane {

    void attachGlassPane(@NonNull Activity activity);

    void detachGlassPane(@Nullable final Activity activityToDetach);

    void stopSession();

    void pauseListeners();

    void resumeListeners();

    @Nullable
    FrameLayout getDecorView();

    @Nullable
    String getCurrentScreenUrl();

    void setCurrentScreenUrl(@Nullable String currentScreenUrl);

    @NonNull
    GlassPaneLayout getGlassPaneLayout();
}
