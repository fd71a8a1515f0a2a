/*
 * Walks a view tree depth-first, handing every ViewGroup and every leaf View to a caller-supplied
 * Processor. build() wraps the processor, and traverse() can start from any ViewGroup.
 */
package com.solraren.android.internal.ui.processor;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutTraverser {

    @NonNull
    private final Processor mProcessor;

    private LayoutTraverser(@NonNull Processor processor) {
        mProcessor = processor;
    }

    @NonNull
    public static LayoutTraverser build(@NonNull Processor processor) {
        return new LayoutTraverser(processor);
    }

    public void traverse(@NonNull ViewGroup viewGroup) {
        // The group is processed before any of its children, so a parent is always seen before its
        // descendants.
        mProcessor.process(viewGroup);

        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = viewGroup.getChildAt(i);

            // Nested groups recurse and reach process(ViewGroup) at the top of traverse; other
            // views go to process(View), which the static type of child selects.
            if (child instanceof ViewGroup) {
                traverse((ViewGroup) child);
            } else {
                mProcessor.process(child);
            }
        }
    }

    public interface Processor {
        void process(@NonNull View view);

        void process(@NonNull ViewGroup viewGroup);
    }
}
