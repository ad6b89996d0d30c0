// Stand-in for com.chanven.lib.cptr (CommonPullToRefresh, not served): what a PtrFrameLayout asks
// before and calls at a refresh.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
