/*
 * SwipeMenuListView calls this with an empty SwipeMenu each time it draws the open row, and the
 * buttons are added to that menu here.
 */
package com.nornenix.ebook.app.widget.swipemenulistview;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when it is swiped left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
