package com.cyvanix.framework.entity.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row: its view type, the grid columns it spans, an optional payload and an optional
 * nested adapter that the row's holder receives through onInitAdapter.
 */
public class BaseListInfo {
    /**
     * Type 0 is also the view type the adapter uses for items that are not BaseListInfo.
     */
    private int type;
    /**
     * Default 1 fills one grid column. setSpanSizeConfig reads this for each position.
     */
    private int spanSize = 1;
    private Object info;
    /**
     * Handed to the holder's onInitAdapter on every bind while it is non-null.
     */
    private RecyclerView.Adapter<?> adapter;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }
}
