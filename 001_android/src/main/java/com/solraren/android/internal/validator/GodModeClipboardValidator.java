package com.solraren.android.internal.validator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.util.Strings;

/**
 * God mode is asked for by copying the project's god mode key to the clipboard.
 */
public class GodModeClipboardValidator {

    @NonNull
    private final Context mContext;

    @Nullable
    private volatile String mClipboardText;

    public GodModeClipboardValidator(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Reads the clipboard; must run on the main thread.
     */
    public void fetchClipboardData() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        mClipboardText = clip == null || clip.getItemCount() == 0
                ? null : String.valueOf(clip.getItemAt(0).coerceToText(mContext));
    }

    /**
     * True when the clipboard text read last equals a non-empty key.
     */
    public boolean isGodModeKeyVerified(@Nullable String godModeKey) {
        return !Strings.isNullOrEmpty(godModeKey) && godModeKey.equals(mClipboardText);
    }
}
