/*
 * Settings screen that shows the app version and the size of the books directory, with rows to
 * check for updates and to clear that directory. Clearing asks for confirmation, then deletes the
 * directory in an AsyncTask while the loading dialog created in initView is shown. Afterwards it
 * measures the directory again to refresh the size text.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.helper.UpdateChecker;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DeviceUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.FileUtils;
import com.nornenix.ebook.app.utils.StorageUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.TipsDialog;

import java.io.File;

public class SetActivity extends BaseActivity implements View.OnClickListener{

    private TextView softVersionTxt;
    private TextView diskCacheSizeTxt;
    private LoadingDialog cacheDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.set_actionbar,"设置");
        softVersionTxt = (TextView) findViewById(R.id.set_soft_version_txt);
        diskCacheSizeTxt = (TextView) findViewById(R.id.set_disk_cache_size_txt);
        findViewById(R.id.set_checknew_layout).setOnClickListener(this);
        findViewById(R.id.clear_disk_cache_layout).setOnClickListener(this);
        softVersionTxt.setText("v"+ DeviceUtils.getAppVersionName(this));

        // The size shown is the total FileUtils reports for the books directory, formatted for
        // display.
        File f = new File(StorageUtils.getBooksDir());
        long length = FileUtils.getFileSize(f);
        diskCacheSizeTxt.setText(FileUtils.formatSize(length));

        // The dialog is made once here and reused by each clear, so clearDiskCache relies on
        // initView having run.
        cacheDialog = LoadingDialog.create(this,false);
        cacheDialog.setMessage("正在清除缓存");
    }

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_checknew_layout) {
            checkNewVersion();
        }else if (v.getId() == R.id.clear_disk_cache_layout){
            showTipDialog(this, "是否删除本地缓存?", new TipsDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Deletion starts only after the user confirms in the tips dialog.
                    clearDiskCache();
                }
            });
        }
    }

    private void checkNewVersion(){
        UpdateChecker.checkUpdate(this,true);
    }

    private void clearDiskCache(){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                cacheDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String path = new File(StorageUtils.getBooksDir()).getAbsolutePath();
                    FileUtils.deleteRecursively(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cacheDialog.dismiss();
                // The size is measured again from disk, so the text shows whatever remains after
                // deletion.
                File f = new File(StorageUtils.getBooksDir());
                long length = FileUtils.getFileSize(f);
                diskCacheSizeTxt.setText(FileUtils.formatSize(length));
                ToastUtils2.showToast(SetActivity.this,"清除完成");
            }
        }.execute();
    }
}
