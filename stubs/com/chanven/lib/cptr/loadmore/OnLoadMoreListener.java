// Stand-in for com.chanven.lib.cptr (CommonPullToRefresh, not served): called when the list reaches its end.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
