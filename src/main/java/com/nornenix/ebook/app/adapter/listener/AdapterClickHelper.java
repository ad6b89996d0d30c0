/*
 * A generic ListView adapter. getView gets a recycled or new CommonViewHolder for the single
 * layout, lets the subclass fill it through convert, then attaches each registered in-view
 * listener to its child view. Listeners are kept by view id, so a second registration for the same
 * id replaces the first. Rows already drawn keep their old wiring until they are drawn again.
 */
package com.nornenix.ebook.app.adapter.listener;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list, one layout for every row. Subclasses bind a row in convert; in-view
 * click listeners get the row, the clicked view, the position and the item.
 */
public abstract class AdapterClickHelper extends BaseAdapter {
    protected Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show after
     * notifyDataSetChanged.
     */
    protected List mList;
    protected int mLayoutId;
    /**
     * Maps a view id to its listener, one listener per id.
     */
    private SparseArray<OnInViewClickListener> inViewClickListeners = new SparseArray<>();

    public interface OnInViewClickListener {
        void onInViewClick(View parentView, View view, Integer position, Object obj);
    }

    public AdapterClickHelper(Context context, List list, int layoutId) {
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    public abstract void convert(CommonViewHolder holder, Object item);

    public void setOnInViewClickListener(int viewId, OnInViewClickListener listener) {
        inViewClickListeners.put(viewId, listener);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so ListView has no position to ask getItem for.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in convertView's tag when there is one; otherwise inflates
        // mLayoutId.
        final CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        // Listeners are attached again on every call because the position captured by the
        // anonymous class must match the item now in this recycled row.
        for (int i = 0; i < inViewClickListeners.size(); i++) {
            final OnInViewClickListener listener = inViewClickListeners.valueAt(i);
            View child = holder.getView(inViewClickListeners.keyAt(i));
            if (child != null && listener != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the final parameter captured at bind time. If the list
                        // changes without a redraw, the callback gets the old position and
                        // whatever item now sits there.
                        listener.onInViewClick(holder.getConvertView(), v, position, getItem(position));
                    }
                });
            }
        }
        return holder.getConvertView();
    }
}
