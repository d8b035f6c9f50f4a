package com.cyvanix.framework.base;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ready-made spacings for BaseRecyclerView lists.
 */
public class BaseItemDecoration {

    /** A horizontal list with the given gap in pixels before each item after the first. */
    public static RecyclerView.ItemDecoration getLineHorizontalDecoration(final int space) {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 gets no gap. A view with no adapter position (NO_POSITION, -1) gets
                // none either, so gaps sit only between items.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = space;
                }
            }
        };
    }
}
