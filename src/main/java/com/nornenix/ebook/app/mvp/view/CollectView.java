/*
 * Cloud-shelf callbacks: the collected books once loaded, a load failure, and whether a collect
 * request succeeded.
 */
package com.nornenix.ebook.app.mvp.view;

import android.content.Context;

import com.nornenix.ebook.app.bean.CollectBook;

import java.util.List;

/** The screen that shows the cloud shelf (CollectPresenter). */
public interface CollectView {
    Context getViewContext();

    void onCollectsLoaded(List<CollectBook> list);

    void onLoadFailed();

    void onCollectResult(boolean success);
}
