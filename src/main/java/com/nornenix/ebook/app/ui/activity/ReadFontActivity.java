/*
 * Shows a list of reading fonts with a live preview text view, and remembers which font was
 * chosen. The presenter loads the fonts and hands them back through refreshFontsView, which sorts
 * them, fills the adapter and previews the font whose URL matches the one saved in PrefsHelper.
 * Tapping a row saves that URL and previews the font, but only for the built-in default or a fully
 * downloaded file. The row's download text hands the font to FontDownloadManager, and
 * download-start events come back through onEventCallback. When the screen closes, the last font
 * tapped here is posted on EventBus.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.FontAdapter;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.presenter.ReadFontPresenter;
import com.nornenix.ebook.app.mvp.view.FontView;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.FontDownloadManager;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.widget.DividerItemDecoration;
import com.nornenix.ebook.app.widget.ExampleFontTextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReadFontActivity extends BaseActivity implements FontView {

    private FontAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ReadFontPresenter mPresenter;
    private ExampleFontTextView mTextView;
    /**
     * Adapter position of the font last applied on this screen; NO_POSITION means none was picked, so
     * onDestroy broadcasts nothing.
     */
    private int mCurFontPosition = RecyclerView.NO_POSITION;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_font);
        initView();
        initData();
    }

    private void initData() {
        // The adapter is built and attached before the presenter asks for fonts, so
        // refreshFontsView has an adapter to fill.
        mAdapter = new FontAdapter(this,mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mPresenter = new ReadFontPresenter(this);
        mPresenter.loadFonts();
        mAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                ReadFont font = mAdapter.getItem(pos);
                // The URL "default_font_url" marks the built-in font, which needs no file and is
                // applied at once.
                if ("default_font_url".equals(font.getUrl())) {
                    PrefsHelper.getInstance().putString("refresh_read_font_url",font.getUrl());
                    mAdapter.notifyDataSetChanged();
                    setFontType(font);
                    mCurFontPosition = pos;
                }else{
                    // A downloaded font is applied only when its file is on disk and isFinish()
                    // reports it complete; otherwise the tap changes nothing.
                    if (new File(font.getLocalPath()).exists() && font.isFinish()){
                        PrefsHelper.getInstance().putString("refresh_read_font_url",font.getUrl());
                        mAdapter.notifyDataSetChanged();
                        setFontType(font);
                        mCurFontPosition = pos;
                    }
                }
            }
        });
        // Only taps on the row's download text start a download, and the font at that row is
        // passed as it stands to FontDownloadManager.
        mAdapter.setOnInViewClickListener(R.id.item_font_download_txt, new BaseAdapter2.InViewClickListener() {
            @Override
            public void onInViewClick(View parentV, View v, Integer pos) {
                ReadFont font = mAdapter.getItem(pos);
                FontDownloadManager.getInstance().downloadFont(ReadFontActivity.this,font);
            }
        });
    }

    private void setFontType(ReadFont font) {
        // A null font also ends in the default: getLocalPath throws in the else branch, and the
        // catch sets Typeface.DEFAULT.
        if (font != null && "default_font_url".equals(font.getUrl())) {
            mTextView.setTypeface(Typeface.DEFAULT);
        } else {
            // If the file can't be turned into a typeface, the exception is logged and the preview
            // falls back to the default.
            try {
                String path = font.getLocalPath();
                mTextView.setTypeface(Typeface.createFromFile(path));
            } catch (Exception e) {
                e.printStackTrace();
                mTextView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.read_font_actionbar,"阅读字体");
        mTextView = (ExampleFontTextView) findViewById(R.id.read_font_textview);
        mRecyclerView = (RecyclerView) findViewById(R.id.read_font_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
    }

    @Override
    protected synchronized void onEventCallback(EventMessage event) {
        String action = event.getAction();
        // Only the download-start action is handled, and its data must be the ReadFont whose row
        // text the adapter refreshes; other actions are ignored.
        if ("cache_download_font_start".equals(action)) {
            ReadFont font = (ReadFont) event.getData();
            mAdapter.refreshTxt(font);
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void refreshFontsView(List<ReadFont> readFonts) {
        // Sorting uses ReadFont's natural order, so the row order follows its compareTo, and the
        // list passed in is sorted in place.
        Collections.sort(readFonts);
        mAdapter.clear();
        mAdapter.appendToList(readFonts);
        mAdapter.notifyDataSetChanged();
        //刷新字体
        String url = PrefsHelper.getInstance().getString("refresh_read_font_url","default_font_url");
        int size = readFonts.size();
        for (int i = 0; i < size; i++) {
            ReadFont font = readFonts.get(i);
            if (font.getUrl().equals(url)){
                setFontType(font);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This only fires if a font was tapped on this screen, and the item is read at that
        // position from the adapter as it stands at destroy time.
        if (mCurFontPosition != RecyclerView.NO_POSITION){
            ReadFont font = mAdapter.getItem(mCurFontPosition);
            EventMessage message = new EventMessage<>();
            message.setAction("refresh_read_font");
            message.setData(font);
            EventBus.getDefault().post(message);
        }
    }
}
