package com.cyvanix.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvanix.framework.entity.base.BaseListInfo;

import java.util.List;

/**
 * RecyclerView that switches between a grid and a list; in grid mode each row spans the columns
 * its BaseListInfo asks for.
 */
public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void toGridView(int spanCount) {
        // A new layout manager has no span lookup, so setSpanSizeConfig must be called after this.
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void toListView() {
        // Vertical, laid out from the top down.
        toListView(RecyclerView.VERTICAL, false);
    }

    public void toListView(int orientation, boolean reverseLayout) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverseLayout));
    }

    /** Takes each position's span from the list; does nothing outside grid mode. */
    public void setSpanSizeConfig(final List<? extends BaseListInfo> list) {
        // Ignored outside grid mode, and a call made before toGridView does not carry over to the
        // grid.
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The list is read live, so later changes apply. A position past its end spans
                    // 1 column.
                    return position < list.size() ? list.get(position).getSpanSize() : 1;
                }
            });
        }
    }

    /**
     * Holder of BaseRecyclerAdapter: onInitView runs once the holder is made, onInitAdapter when
     * its row carries a nested adapter.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void onInitView(View itemView) {
        }

        public void onInitAdapter(RecyclerView.Adapter<?> adapter) {
        }
    }
}
