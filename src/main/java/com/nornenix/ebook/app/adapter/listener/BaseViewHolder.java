/*
 * Holds a RecyclerView row and caches its child views by id in a SparseArray, so later binds of a
 * recycled row skip findViewById. setText and the typed getters cast the cached view, so an id
 * that names the wrong kind of view fails with ClassCastException.
 */
package com.nornenix.ebook.app.adapter.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of a RecyclerView row (BaseAdapter2): the row's views by id, looked up once.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public View getView(int id) {
        View view = views.get(id);
        // A null result is stored as well, but null also reads as a miss, so an id absent from the
        // layout is searched again each time.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        getTextView(id).setText(text);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }
}
