/*
 * A ListView in which a horizontal swipe on a row opens or closes a menu of buttons for that row.
 * onTouchEvent remembers the row under the finger on down. On a long enough horizontal release, it
 * records that row as openPosition (swipe left) or clears it (swipe right), then refreshes the
 * list. setAdapter wraps the caller's adapter in SwipeMenuAdapter, whose getView places the row's
 * own view beside the buttons built by the SwipeMenuCreator when that row is open. At most one row
 * is open at a time, and tapping a button closes it again.
 */
package com.nornenix.ebook.app.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows show the menu built by the SwipeMenuCreator when swiped to the left, and
 * hide it again when swiped to the right. Tapping a menu button reports the row and the button
 * index to the OnMenuItemClickListener and closes the menu.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX;
    private float downY;
    /**
     * Row under the finger at ACTION_DOWN, or INVALID_POSITION when the touch started outside any
     * row.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * The single row showing its menu, or INVALID_POSITION when none is; SwipeMenuAdapter.getView
     * reads it to decide which row gets buttons.
     */
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped, so getAdapter returns the SwipeMenuAdapter, which the
        // BaseAdapter cast in onTouchEvent depends on.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getAction() == MotionEvent.ACTION_UP && menuCreator != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Three times the system slop, so ordinary scrolls and small jitters do not toggle a
            // menu. With a slop of 8 px, a release must land more than 24 px left or right of the
            // down point.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            // The move must also be more horizontal than vertical: a release with dx 30 and dy 40
            // counts as a scroll and leaves the menus alone.
            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy) && downPosition != INVALID_POSITION) {
                // A left swipe opens this row and so closes any other open row; a right swipe
                // closes whatever row is open, not only the one swiped.
                openPosition = dx < 0 ? downPosition : INVALID_POSITION;
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                // Turning the up event into a cancel keeps ListView from treating the end of the
                // swipe as a click on the row.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps each row of the given adapter with its menu buttons.
     */
    private class SwipeMenuAdapter extends BaseAdapter {
        private ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's change events, so the list refreshes when the
            // caller's data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            // A recycled row keeps the caller's view as child 0, so that view is handed back for
            // reuse; for a new row the caller gets null.
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
            }
            // Removes both the content and any old buttons before adding them again, so a recycled
            // row that used to be open does not keep its buttons.
            row.removeAllViews();
            // Zero width with weight 1 gives the content all the space the buttons leave.
            row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (menuCreator != null && position == openPosition) {
                // A new menu is built on every draw of the open row, so the creator runs again
                // each time the list refreshes.
                final SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    final int index = i;
                    ImageView button = new ImageView(getContext());
                    button.setBackground(items.get(i).getBackground());
                    button.setImageResource(items.get(i).getIcon());
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is closed before the listener runs, so a listener that
                            // changes the rows sees no open row; the refresh afterwards redraws
                            // the row without buttons.
                            openPosition = INVALID_POSITION;
                            if (onMenuItemClickListener != null) {
                                onMenuItemClickListener.onMenuItemClick(position, menu, index);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
