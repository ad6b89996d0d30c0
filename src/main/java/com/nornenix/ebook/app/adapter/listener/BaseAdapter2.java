/*
 * A generic RecyclerView adapter. onCreateViewHolder inflates the layout the subclass names for a
 * view type into a BaseViewHolder. onBindViewHolder wires the click listeners, then passes the
 * item at that position to the subclass's bindData. The adapter owns one ArrayList for its whole
 * life. If a data method is not followed by a notify, RecyclerView's item count drifts from the
 * list. Item and in-view listeners only reach rows bound after they are set.
 */
package com.nornenix.ebook.app.adapter.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses give the item layout and bind one item;
 * the data methods change the list only, callers notify.
 */
public abstract class BaseAdapter2<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    /**
     * Never null. It starts empty and is only changed, never replaced. getList returns this same
     * instance, so changes made through it also need a notify.
     */
    private List<T> mList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * In-view listeners by view id; setting a second listener for the same id replaces the first.
     */
    private SparseArray<InViewClickListener> inViewClickListeners = new SparseArray<>();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface InViewClickListener {
        void onInViewClick(View itemView, View clickedView, Integer position);
    }

    public BaseAdapter2(Context context) {
        mContext = context;
    }

    /**
     * viewType comes from onCreateViewHolder. The subclasses shown ignore it and return one
     * layout.
     */
    public abstract int getItemLayoutId(int viewType);

    public abstract void bindData(BaseViewHolder holder, int position, T item);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView adds the view itself while the layout
        // params still come from parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Listeners are wired again on every bind, so a listener set after the holder was created
        // still reaches it.
        setHolderListenner(holder);
        bindData(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return mList.get(position);
    }

    public List<T> getList() {
        return mList;
    }

    public void appendToList(List<T> list) {
        // A null list is ignored, and an empty one changes nothing.
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void appendToTop(T item) {
        // Moves every existing item down one, e.g. positions 0..2 become 1..3. The caller then
        // needs notifyItemInserted(0) or a full refresh.
        mList.add(0, item);
    }

    public void appendToTopList(List<T> list) {
        insertAll(0, list);
    }

    /**
     * position must lie in 0..size or addAll throws. A null list is ignored.
     */
    public void insertAll(int position, List<T> list) {
        if (list != null) {
            mList.addAll(position, list);
        }
    }

    public void remove(int position) {
        // Later items move up by one; a position out of range throws.
        mList.remove(position);
    }

    public void clear() {
        mList.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnInViewClickListener(int viewId, InViewClickListener listener) {
        inViewClickListeners.put(viewId, listener);
    }

    /**
     * Wires the item and in-view click listeners to the holder's views; the position is read at
     * click time.
     */
    protected void setHolderListenner(final BaseViewHolder holder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder no longer maps to an item, for example while it
                    // is being removed, so the click is dropped instead of reporting a stale
                    // index.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        for (int i = 0; i < inViewClickListeners.size(); i++) {
            final InViewClickListener listener = inViewClickListeners.valueAt(i);
            // Looked up with findViewById on the item view, not through the holder's cache. An id
            // missing from this layout skips its listener.
            View child = holder.itemView.findViewById(inViewClickListeners.keyAt(i));
            if (child != null && listener != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onInViewClick(holder.itemView, v, position);
                        }
                    }
                });
            }
        }
    }
}
