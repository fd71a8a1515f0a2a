/*
 * Builds a text path for a view by climbing its parents until one is not a ViewGroup or is a
 * FitWindowsLinearLayout. On the way back down it appends each view's simple class name, its index
 * in its parent and its resource id if it has one. The result starts with "[root]>", and the final
 * '>' is dropped.
 */
package com.solraren.android.internal.ui.processor.descriptors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.ResourceUtils;
import com.solraren.android.internal.util.Strings;

import java.util.Locale;

public class PathDescriptor {

    @NonNull
    public String generateAnalyticsPath(@Nullable View currentView) {
        StringBuilder data = new StringBuilder("[root]>");

        // A null view leaves only the prefix, so the result is "[root]".
        if (currentView != null) {
            processLeaf(currentView, data);
        }

        // delete the trailing ">"
        data.deleteCharAt(data.length() - 1);

        return data.toString();
    }

    private void processLeaf(@NonNull View view, @NonNull StringBuilder data) {
        ViewGroup parent = null;

        if (view.getParent() instanceof ViewGroup) {
            parent = (ViewGroup) view.getParent();
        } else {
            new Logger("path").w("discarding parent as it's not a ViewGroup");
        }

        // A view whose parent is missing or is the window's FitWindowsLinearLayout adds nothing to
        // the path and ends the climb.
        if (parent == null || parent.getClass().toString().endsWith("widget.FitWindowsLinearLayout")) {
            return;
        }

        String className = view.getClass().getSimpleName();

        // Recursing before appending puts ancestors first. For example, Button #ok at index 2 in a
        // LinearLayout at index 0 of a top FrameLayout gives
        // "[root]>LinearLayout:eq(0)>Button:eq(2)#ok".
        processLeaf(parent, data);
        // Avoiding this useless events
        if (!className.startsWith("GlassPaneLayout")) {
            data.append(className);
        }

        for (int itemPos = 0; itemPos < parent.getChildCount(); ++itemPos) {
            View child = parent.getChildAt(itemPos);

            // Children are matched by identity, so the index is the view's own slot in its parent.
            // Ids containing cs_glass_pane get no index, id or '>' appended.
            if (child == view) {
                final String id = ResourceUtils.getResourceEntryName(child, "");

                if (!id.contains("cs_glass_pane")) {
                    data.append(String.format(Locale.US, ":eq(%d)", itemPos));
                    if (!Strings.isNullOrEmpty(id)) {
                        data.append('#').append(id);
                    }
                    data.append('>');
                }

                break;
            }
        }
    }
}
