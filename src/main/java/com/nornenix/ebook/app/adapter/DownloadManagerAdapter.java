/*
 * Draws each DownloadBean task as a ListView row: its name, a progress bar, a status line joining
 * the state label with progress/max, and a button label chosen by state. The adapter keeps the
 * same list reference it gives the base class, so refreshTxt can check whether a changed task
 * belongs here before it redraws.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.AdapterClickHelper;
import com.nornenix.ebook.app.adapter.listener.CommonViewHolder;
import com.nornenix.ebook.app.bean.DownloadBean;
import com.nornenix.ebook.app.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * The list of cache tasks. A task's state is 0 running, 1 paused, 2 done, 3 waiting or -1 failed;
 * the row's button pauses a running or waiting task and resumes the others.
 */
public class DownloadManagerAdapter extends AdapterClickHelper {
    /**
     * The same list instance the base class holds, kept typed so refreshTxt can test membership.
     */
    private List<DownloadBean> downloads;

    public DownloadManagerAdapter(Context context, SwipeMenuListView listView, List<DownloadBean> downloads, int layoutId) {
        super(context, downloads, layoutId);
        this.downloads = downloads;
    }

    @Override
    public void convert(CommonViewHolder holder, Object item) {
        DownloadBean bean = (DownloadBean) item;
        holder.setText(R.id.item_download_manager_name_txt, bean.getName());
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.item_download_manager_progress);
        // A max of 0 is raised to 1 so the bar never has a zero range. The text line still shows
        // the raw max, e.g. "0/0".
        progressBar.setMax(Math.max(bean.getMax(), 1));
        progressBar.setProgress(bean.getProgress());
        // The status text reads "<state label>  12/40", with two spaces between the label and the
        // counts.
        holder.setText(R.id.item_download_manager_progress_txt, getStateText(bean.getState()) + "  " + bean.getProgress() + "/" + bean.getMax());
        holder.setText(R.id.item_download_manager_state_bt, getButtonText(bean.getState()));
    }

    /**
     * Any state other than 0, 2, 3 and -1 falls to the default label, which also covers paused
     * (1).
     */
    private static String getStateText(int state) {
        switch (state) {
            case 0:
                return "缓存中";
            case 2:
                return "已完成";
            case 3:
                return "等待中";
            case -1:
                return "缓存失败";
            default:
                return "已暂停";
        }
    }

    /**
     * Running (0) and waiting (3) share one label, done (2) has its own, and every other state,
     * failed included, gets the third.
     */
    private static String getButtonText(int state) {
        if (state == 0 || state == 3) {
            return "暂停";
        }
        return state == 2 ? "重新缓存" : "继续";
    }

    /**
     * Redraws the rows when the task that changed is one of them.
     */
    public void refreshTxt(DownloadBean bean) {
        // Membership goes through List.contains, which compares with equals on DownloadBean. A
        // bean not in this list causes no redraw. A match redraws every row, not only the changed
        // one.
        if (downloads.contains(bean)) {
            notifyDataSetChanged();
        }
    }
}
