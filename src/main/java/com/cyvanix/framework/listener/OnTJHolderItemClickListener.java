package com.cyvanix.framework.listener;

import android.view.View;

/**
 * A click on a view inside a list row, with the row's item and position.
 */
public interface OnTJHolderItemClickListener<T> {
    /**
     * position is the adapter position at click time, never NO_POSITION.
     */
    void onClick(View view, T info, int position);
}
