/*
 * Subclasses supply holders and binding while this class inflates rows and wires clicks.
 * onCreateViewHolder inflates the layout from onGetLayout, gets the holder from onGetHolder, runs
 * its onInitView, then attaches a row click listener and, when a holder item listener is set,
 * listeners on chosen inner views. Binding first hands a row's nested adapter to the holder and
 * then calls the three-argument onBindViewHolder.
 */
package com.cyvanix.framework.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvanix.framework.entity.base.BaseListInfo;
import com.cyvanix.framework.listener.OnTJHolderItemClickListener;
import com.cyvanix.framework.ui.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list the caller owns (changes show after notify...). The view type is the row's
 * BaseListInfo type (0 for other items); onGetLayout maps it to a layout, by default the one given
 * to the constructor.
 */
public abstract class BaseRecyclerAdapter<H extends BaseRecyclerView.BaseViewHolder, T>
        extends RecyclerView.Adapter<H> {

    public interface OnItemClickListener<H, T> {
        void onItemClick(H holder, T info, int position);
    }

    private List<T> list;
    private final int layoutId;
    private OnItemClickListener<H, T> onItemClickListener;
    private OnTJHolderItemClickListener<T> holderItemClickListener;
    private int[] holderItemIds;

    public BaseRecyclerAdapter(List<T> list) {
        this(list, 0);
    }

    public BaseRecyclerAdapter(List<T> list, int layoutId) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing; setList
        // does the same.
        this.list = list != null ? list : new ArrayList<>();
        this.layoutId = layoutId;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list != null ? list : new ArrayList<>();
    }

    /**
     * With the one-argument constructor layoutId is 0, so subclasses using it override this to
     * return a real layout.
     */
    protected int onGetLayout(int viewType) {
        return layoutId;
    }

    protected abstract H onGetHolder(View itemView, int viewType);

    public abstract void onBindViewHolder(H holder, T info, int position);

    public void setOnItemClickListener(OnItemClickListener<H, T> listener) {
        this.onItemClickListener = listener;
    }

    /** Clicks on every clickable view inside a row go to the listener. */
    public void setOnTJHolderItemClickListener(OnTJHolderItemClickListener<T> listener) {
        // No ids means an empty array, which onCreateViewHolder treats as every clickable view
        // under the row.
        setOnTJHolderItemIdClickListener(listener);
    }

    /** Clicks on the row's views with these ids go to the listener. */
    public void setOnTJHolderItemIdClickListener(OnTJHolderItemClickListener<T> listener, int... ids) {
        // Which views are wired is decided when a holder is made, so holders created earlier are
        // not rewired; set this before the list first shows.
        this.holderItemClickListener = listener;
        this.holderItemIds = ids;
    }

    @Override
    public int getItemViewType(int position) {
        T info = list.get(position);
        return info instanceof BaseListInfo ? ((BaseListInfo) info).getType() : 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(onGetLayout(viewType), parent, false);
        final H holder = onGetHolder(itemView, viewType);
        holder.onInitView(itemView);
        itemView.setOnClickListener(v -> {
            // The position is read at click time so it follows moves; NO_POSITION, as for a row
            // being removed, ignores the click.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, list.get(position), position);
            }
        });
        if (holderItemClickListener != null) {
            List<View> views = new ArrayList<>();
            if (holderItemIds != null && holderItemIds.length > 0) {
                for (int id : holderItemIds) {
                    // Ids not found in the row are skipped.
                    View view = itemView.findViewById(id);
                    if (view != null) views.add(view);
                }
            } else {
                collectClickable(itemView, views);
            }
            for (View view : views) {
                view.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (holderItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        holderItemClickListener.onClick(v, list.get(position), position);
                    }
                });
            }
        }
        return holder;
    }

    private static void collectClickable(View view, List<View> out) {
        // Only descendants are checked, not the row root, which already has the row click
        // listener; a clickable view's own children are still searched, so nested clickable views
        // each get a listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isClickable()) out.add(child);
                collectClickable(child, out);
            }
        }
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        T info = list.get(position);
        // A nested adapter is handed over before the subclass binds, so bind code can rely on the
        // holder already having it.
        if (info instanceof BaseListInfo && ((BaseListInfo) info).getAdapter() != null) {
            holder.onInitAdapter(((BaseListInfo) info).getAdapter());
        }
        onBindViewHolder(holder, info, position);
    }
}
