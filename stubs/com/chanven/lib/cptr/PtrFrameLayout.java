// Stand-in for com.chanven.lib.cptr (CommonPullToRefresh, not served), written from the app's calls.
// Holds one content view (the list). Pulling the content down past the header's height, or
// autoRefresh(), shows the header and calls the PtrHandler; refreshComplete() hides it. While load
// more is enabled, a list scrolled to its end shows a footer and calls the OnLoadMoreListener once,
// until loadMoreComplete().
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike the library's layout, the header here is a fixed TextView built in the constructor rather
 * than a view the app supplies, and every move jumps straight to its new offset instead of
 * scrolling there with an animation.
 */
public class PtrFrameLayout extends ViewGroup {
    private final TextView header;
    private final TextView footer;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean keepHeaderWhenRefresh;
    private boolean refreshing;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;
    private boolean dragging;
    private float downY;
    private int offset;
    private long lastUpdateTime;
    private Object lastUpdateTimeRelateObject;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF616161);
        header.setBackgroundColor(0xFFEEEEEE);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(0xFF616161);
        footer.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        header.setText("下拉刷新");
        addView(header);
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    /** The object whose screen this layout refreshes; the header tells when it last refreshed. */
    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateTimeRelateObject = object;
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * atOnce is ignored in this stub; the library uses it to choose between refreshing at once and
     * first scrolling the header into view, while this stub always starts the refresh straight
     * away.
     */
    public void autoRefresh(boolean atOnce) {
        if (!refreshing) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        lastUpdateTime = System.currentTimeMillis();
        moveTo(0);
    }

    /**
     * Load more in this stub only follows a RecyclerView content, and the footer shows only if its
     * adapter is already a RecyclerAdapterWithHF when this runs; the library also serves ListView
     * and GridView content.
     */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        hasMore = true;
        RecyclerView.Adapter adapter = content instanceof RecyclerView ? ((RecyclerView) content).getAdapter() : null;
        if (adapter instanceof RecyclerAdapterWithHF) {
            if (enable) {
                footer.setText("上拉加载更多");
                ((RecyclerAdapterWithHF) adapter).addFooter(footer);
            } else {
                ((RecyclerAdapterWithHF) adapter).removeFooter(footer);
            }
        }
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        footer.setText(hasMore ? "上拉加载更多" : "没有更多了");
    }

    private void startRefresh() {
        refreshing = true;
        loadingMore = false;
        header.setText("正在刷新...");
        moveTo(keepHeaderWhenRefresh ? headerHeight : 0);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
    }

    private void checkLoadMore(RecyclerView list) {
        if (!loadMoreEnable || loadingMore || !hasMore || refreshing || onLoadMoreListener == null
                || !isAtEnd(list)) {
            return;
        }
        loadingMore = true;
        footer.setText("正在加载...");
        onLoadMoreListener.loadMore();
    }

    private static boolean isAtEnd(RecyclerView list) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager == null || manager.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        return last >= manager.getItemCount() - 1;
    }

    private View getContent() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    setContent(getChildAt(i));
                    break;
                }
            }
        }
        return content;
    }

    private void setContent(View view) {
        content = view;
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        checkLoadMore(recyclerView);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkLoadMore(recyclerView);
                    }
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop
                        && (ptrHandler == null || ptrHandler.checkCanDoRefresh(this, getContent(), header))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The pull distance is always halved in this stub, a fixed resistance, whereas
                    // the library lets it be set with setResistance.
                    int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
                    header.setText(pulled >= headerHeight ? "释放刷新" : "下拉刷新" + lastUpdateText());
                    moveTo(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        moveTo(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private String lastUpdateText() {
        if (lastUpdateTimeRelateObject == null || lastUpdateTime == 0) {
            return "";
        }
        return "\n上次更新 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastUpdateTime));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        View view = getContent();
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        View view = getContent();
        if (view != null) {
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }
}
