/*
 * Turns a RecyclerView into a pager using a LinearLayoutManager and a PagerSnapHelper. Pages are
 * reported through selectPage, which runs when a scroll settles on a position other than
 * currentPosition or when scrollToPosition is called. selectedPosition remembers the last page
 * reported, so the listener can tell a new page from a repeat. onTouchEvent swallows every touch
 * while scrollLocked is set. On release, it reports a drag toward the next or the previous page
 * when the list cannot scroll that way. setScrollType switches the orientation and detaches the
 * snap helper for free vertical scrolling.
 */
package com.nornenix.ebook.app.widget.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A RecyclerView that shows one page per item. Horizontal mode snaps page by page, vertical
 * mode scrolls freely. The listener hears of each page that comes to rest or is scrolled to, and
 * of a drag past the last or the first item.
 */
public class RecyclerViewPager extends RecyclerView {

    public enum ScrollType {
        horizontal, vertical
    }

    public interface PageChangeListener {
        /**
         * isNewPage is true when the page was not the one selected before.
         */
        void onPageSelected(int position, boolean isNewPage);

        void onNextPage();

        void onPrevPage();
    }

    private ScrollType scrollType = ScrollType.horizontal;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageChangeListener pageChangeListener;
    /**
     * The page last reported; the idle check compares against it so the same page is not reported
     * twice in a row.
     */
    private int currentPosition = 0;
    /**
     * Kept apart from currentPosition because resetState clears only this one, so the next report
     * has isNewPage true even when it repeats currentPosition.
     */
    private int selectedPosition = NO_POSITION;
    /**
     * Set while a selected page is being handled; user drags are ignored meanwhile.
     */
    private boolean scrollLocked;
    private float downX;
    private float downY;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // Attached from the start to match horizontal, the default scrollType.
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only settled scrolls count, so a fling that passes several items reports just
                // the page it stops on.
                if (newState == SCROLL_STATE_IDLE) {
                    int position = findRestingPosition();
                    // Skips a settle back onto the page already current, so the listener does not
                    // fire again for it.
                    if (position != NO_POSITION && position != currentPosition) {
                        selectPage(position);
                    }
                }
            }
        });
    }

    public void setScrollType(ScrollType type) {
        scrollType = type;
        if (type == ScrollType.horizontal) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Attaching again is needed after vertical mode detached the helper with null.
            snapHelper.attachToRecyclerView(this);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            snapHelper.attachToRecyclerView(null);
        }
    }

    public ScrollType getScrollType() {
        return scrollType;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * While true, onTouchEvent consumes every touch without scrolling; resetState also clears it.
     */
    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    /**
     * Forgets the selected page, so the next page selected counts as new.
     */
    public void resetState() {
        // With NO_POSITION stored, any valid position differs from it, so the next selectPage
        // reports isNewPage true.
        selectedPosition = NO_POSITION;
        scrollLocked = false;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // A jump in code is reported at once instead of through the idle listener. Because
        // currentPosition now equals the target, a later settle on that page is not reported
        // again.
        selectPage(position);
    }

    private void selectPage(int position) {
        currentPosition = position;
        // Example: after page 3 was reported, selecting 4 gives true, and selecting 4 again, say
        // through scrollToPosition(4), gives false.
        boolean isNewPage = position != selectedPosition;
        selectedPosition = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position, isNewPage);
        }
    }

    private int findRestingPosition() {
        if (scrollType == ScrollType.horizontal) {
            // Horizontal mode asks the snap helper which view it would snap to, which gives the
            // page the list rests on.
            View snapView = snapHelper.findSnapView(layoutManager);
            return snapView == null ? NO_POSITION : layoutManager.getPosition(snapView);
        }
        // Vertical mode has no snapping, so the first fully visible item is the page. It falls
        // back to the first partly visible item when no item fits entirely, for example when a
        // page is taller than the view.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position != NO_POSITION ? position : layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrollLocked) {
            // Returning true claims the gesture, so the list neither scrolls nor passes the touch
            // on.
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A drag towards the next page where nothing is left to scroll, or back at the
                // start.
                float delta = scrollType == ScrollType.horizontal ? downX - e.getX() : downY - e.getY();
                // A positive delta means the finger moved toward the start, that is a drag to the
                // next page: down at x 500 and up at x 300 gives a delta of 200.
                boolean canForward = scrollType == ScrollType.horizontal ? canScrollHorizontally(1) : canScrollVertically(1);
                boolean canBack = scrollType == ScrollType.horizontal ? canScrollHorizontally(-1) : canScrollVertically(-1);
                // Plain system slop here, so even a short drag at either end of the list fires
                // onNextPage or onPrevPage.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (pageChangeListener != null) {
                    // The checks run at release, after the list has scrolled as far as it can. A
                    // list that can still scroll that way fails them, so these calls fire only at
                    // the last or the first item.
                    if (delta > slop && !canForward) {
                        pageChangeListener.onNextPage();
                    } else if (delta < -slop && !canBack) {
                        pageChangeListener.onPrevPage();
                    }
                }
                break;
            default:
                break;
        }
        // Always passed on, so the list still scrolls and flings normally.
        return super.onTouchEvent(e);
    }
}
