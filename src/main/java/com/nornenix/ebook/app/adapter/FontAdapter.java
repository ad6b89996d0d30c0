/*
 * Shows the reader fonts with their state: in use, ready, downloading or needing a download.
 * bindData sets each row's views and tags them with the font id. refreshTxt later finds the same
 * views by tag in the held RecyclerView and updates one row without rebinding the list.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.widget.ProgressWheel;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

import java.io.File;

public class FontAdapter extends BaseAdapter2<ReadFont> {

     /**
      * Used only to look up row views by tag in refreshTxt.
      */
     private RecyclerView mRecyclerView;

    public FontAdapter(Context context,RecyclerView recyclerView) {
        super(context);
        mRecyclerView = recyclerView;
    }


    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_read_font_layout;
    }

    @Override
    public void bindData(BaseViewHolder viewHolder, int position, ReadFont font) {
        viewHolder.setText(R.id.item_font_name_txt, font.getFontname());
        viewHolder.setText(R.id.item_font_size_txt, font.getSize());
        TextView downloadTxt = viewHolder.getTextView(R.id.item_font_download_txt);
        // Tags join a fixed prefix with the font id, so fid 3 gives "downloadTxt3". A recycled row
        // is retagged on each bind, so a tag points to whichever row currently shows that font.
        downloadTxt.setTag("downloadTxt" + font.getFid());
        ImageView useImage = viewHolder.getImageView(R.id.item_font_use_image);
        useImage.setTag("useImage" + font.getFid());
        ProgressWheel progressWheel = (ProgressWheel) viewHolder.getView(R.id.item_font_progress_view);
        progressWheel.setTag("progressWheel" + font.getFid());
        // The font in use is stored as its url. When nothing is stored the value is
        // "default_font_url", so the built-in default entry shows the use image.
        String userFont = PrefsHelper.getInstance().getString("refresh_read_font_url","default_font_url");
        if (userFont.equals(font.getUrl())) {
            useImage.setVisibility(View.VISIBLE);
            downloadTxt.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        } else if (new File(font.getLocalPath()).exists() && font.isFinish() || font.getUrl().equals("default_font_url")) {
            useImage.setVisibility(View.GONE);
            downloadTxt.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        } else {
            if (font.isStartDownload()) {
                useImage.setVisibility(View.GONE);
                downloadTxt.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                downloadTxt.setText("下载");
                downloadTxt.setVisibility(View.VISIBLE);
                useImage.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

     /**
      * Re-applies the download state of one font without notifying the adapter. If any of the
      * three views is not found, for example because the row is off screen, it returns, and the
      * next bindData shows the state. It has no in-use branch, so a ready font is shown with all
      * three views hidden.
      */
     public void refreshTxt(ReadFont readFont){
        try {
            TextView downloadTxt = (TextView) mRecyclerView.findViewWithTag("downloadTxt" + readFont.getFid());
            ImageView useImage = (ImageView) mRecyclerView.findViewWithTag("useImage" + readFont.getFid());
            ProgressWheel progressWheel = (ProgressWheel) mRecyclerView.findViewWithTag("progressWheel" + readFont.getFid());
            if(downloadTxt == null || useImage == null || progressWheel == null){
                return;
            }
            if (new File(readFont.getLocalPath()).exists() && readFont.isFinish() || readFont.getUrl().equals("default_font_url")) {
                useImage.setVisibility(View.GONE);
                downloadTxt.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
            } else {
                if (readFont.isStartDownload()) {
                    useImage.setVisibility(View.GONE);
                    downloadTxt.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                } else {
                    downloadTxt.setText("下载");
                    downloadTxt.setVisibility(View.VISIBLE);
                    useImage.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
