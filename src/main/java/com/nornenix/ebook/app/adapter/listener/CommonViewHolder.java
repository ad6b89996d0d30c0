/*
 * Makes ListView rows reusable. get returns the holder stored in a recycled row's tag, or inflates
 * the layout into a new row and tags it. getView caches each child by id. The constructor is
 * private, so the link between row and holder is always set up through get.
 */
package com.nornenix.ebook.app.adapter.listener;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View holder of a ListView row (AdapterClickHelper): inflated once, kept in the row's tag.
 */
public class CommonViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    /**
     * Inflated without attaching, since ListView adds the returned row itself. The tag lets get
     * find this holder again when the row returns as convertView.
     */
    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A null convertView, or one tagged with something else, gets a fresh holder.
        if (convertView != null && convertView.getTag() instanceof CommonViewHolder) {
            return (CommonViewHolder) convertView.getTag();
        }
        return new CommonViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int id) {
        View view = views.get(id);
        // A miss, including an id absent from the layout, falls back to findViewById every time.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
