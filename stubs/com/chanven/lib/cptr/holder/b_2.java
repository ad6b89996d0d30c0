// The app's own RecyclerView view holder, under the name its adapters import (the pull-to-refresh
// library has no holder package). BaseAdapter2 creates them and its adapters read a row through
// one: a(id) view, a(id, text) set text, b(id) TextView, c(id) ImageView.
package com.chanven.lib.cptr.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class b_2 extends RecyclerView.ViewHolder {
    protected Context context;
    private SparseArray<View> views = new SparseArray<>();

    public b_2(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public View a(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void a(int id, String text) {
        b(id).setText(text);
    }

    public TextView b(int id) {
        return (TextView) a(id);
    }

    public ImageView c(int id) {
        return (ImageView) a(id);
    }
}
