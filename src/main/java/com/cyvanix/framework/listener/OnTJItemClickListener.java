package com.cyvanix.framework.listener;

/**
 * A click on an item, given as the item.
 */
public interface OnTJItemClickListener<T> {
    /**
     * Only the item is passed, not its view or position.
     */
    void onItemClick(T t);
}
