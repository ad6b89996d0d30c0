/*
 * Holds the context and the ordered items that a SwipeMenuCreator adds for one row.
 * SwipeMenuListView builds a fresh one each time it draws the open row and lays out the buttons in
 * list order.
 */
package com.nornenix.ebook.app.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in the order they are added.
 */
public class SwipeMenu {
    private Context context;
    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the field itself, so callers that add to this list change the menu.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
