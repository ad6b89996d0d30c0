/*
 * Background service with two jobs. On every start it refreshes the chapter rule, the source sites
 * and the plugin config. It also hosts per-novel chapter caching. startCache creates one
 * ChapterCacheTask per novel id, records it in cacheTasks and runs it on a shared five-thread
 * pool. Each task fetches the chapter directory (memory cache first, then network), replaces the
 * stored chapter rows, downloads every chapter not yet stored and reports progress through
 * DownloadCacheManager. When it ends, it removes its own cacheTasks entry. The static appContext
 * is set only in onCreate, and tasks use it for toasts and network checks, so caching relies on
 * the service having been created.
 */
package com.nornenix.ebook.app.app;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nornenix.ebook.app.bean.CacheBean;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.DownloadBean;
import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.presenter.BookSourcePresenter;
import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.book.ChapterLoader;
import com.nornenix.ebook.app.ui.book.ChapterPager;
import com.nornenix.ebook.app.utils.DeviceUtils;
import com.nornenix.ebook.app.utils.DownloadCacheManager;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * des:app服务
 */

public class AppService extends Service {
    private BookSourcePresenter sitePresenter;
    /**
     * Static so the static startCache and the static task class can use it. It stays null until
     * onCreate runs.
     */
    private static Context appContext;
    /**
     * Shared by all cache tasks, so at most five novels download at once and further tasks wait in
     * the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Keyed by novel id. An entry stays while its task is running, which stops startCache from
     * launching a second task for the same novel.
     */
    public static Map<String, ChapterCacheTask> cacheTasks = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Created with a null argument; the presenter is used here only for updateSites.
        sitePresenter = new BookSourcePresenter(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The three requests are asynchronous and independent; nothing waits for their results.
        fetchChapterRule();
        sitePresenter.updateSites(this,null);
        fetchPluginInfo();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the entry explicitly because a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so finishDownload will not remove it. With no task for the id, get returns
     * null and the resulting exception is caught and printed.
     */
    public static void cancelTask(String novelId) {
        try {
            cacheTasks.get(novelId).cancel(true);
            cacheTasks.remove(novelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast shows even when the novel is already queued. Only a novel with no running task
     * gets a new one, and its paused flag is cleared first. Otherwise the download loop would stop
     * at its first check.
     */
    public static synchronized void startCache(boolean showToast, String novelId , String novelName) {
        ChapterCacheTask task = cacheTasks.get(novelId);
        if(showToast){
            ToastUtils2.showToast(appContext, "已加入到缓存队列");
        }
        if(null == task){
            DownloadCacheManager.getInstance().removePaused(novelId);
            task = new ChapterCacheTask(novelId,novelName);
            task.executeOnExecutor(executor);
            cacheTasks.put(novelId, task);
        }
    }

    private void fetchChapterRule() {
        HttpFactory.create(this, HttpFactory.HttpMethod.get)
                .url(ApiUrls.getChapterRuleUrl())
                .execute(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Removes old rows under the key before saving, so one row holds the
                            // latest rule JSON. If the delete fails, the new row is still saved.
                            DataSupport.deleteAll(CacheBean.class, "key = ?", "ChapterRuleBean_Key");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CacheBean cacheBean = new CacheBean();
                        cacheBean.setKey("ChapterRuleBean_Key");
                        cacheBean.setValue(result.toString());
                        cacheBean.save();
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
    }

    private void fetchPluginInfo() {
        HttpFactory.create(this, HttpFactory.HttpMethod.get)
                .url(ApiUrls.getConfUrl())
                .execute(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Only entries whose "p" is "Android" are kept. If several match, the
                            // last one's size and url overwrite the earlier ones in prefs.
                            JSONArray jsonArray = result.optJSONArray("data");
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String p = jsonObject.optString("p");
                                    if ("Android".equals(p)) {
                                        String size = jsonObject.optString("size");
                                        String url = jsonObject.optString("url");
                                        PrefsHelper.getInstance().putString("plugin_baidu_plater_size", size);
                                        PrefsHelper.getInstance().putString("plugin_baidu_plater_url", url);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
    }


    /**
     * Copies the stream byte by byte and decodes it with the platform default charset. On any
     * error it returns null, and the caller's JSON parse of that throws into its own catch.
     */
    private static String readStream(InputStream is) {
        String readString = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nextByte = 0;
            while ((nextByte = is.read()) != -1) {
                buffer.write(nextByte);
            }
            readString = buffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return readString;
    }

    /**
     * Download job for one novel. onPreExecute registers or reuses its DownloadBean on the main
     * thread. The directory fetch and chapter downloads run on the pool. The final state is
     * settled on the main thread.
     */
    private static class ChapterCacheTask extends AsyncTask<Void, Void, Void> {
        private String novelId;
        private String novelName;
        /**
         * Progress recorded before this run. Progress notifications are posted only once progress
         * passes it.
         */
        private int lastProgress;
        private ChapterPager bookHelper;
        private DownloadBean downloadBean;

        @Override
        protected Void doInBackground(Void... voids) {
            return downloadChapters(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishDownload(aVoid);
        }

        public ChapterCacheTask(String novelId,String novelName) {
            this.novelId = novelId;
            this.novelName = novelName;
            this.bookHelper = new ChapterPager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the bean already held by DownloadCacheManager, so listeners see the same
            // object change. State 3 marks it as starting.
            List<DownloadBean> downloads = DownloadCacheManager.getInstance().downloads;
            for(DownloadBean bean : downloads){
                if(bean.getNovelId().equals(novelId)){
                    bean.setState(3);
                    this.downloadBean = bean;
                    break;
                }
            }
            if(null == downloadBean){
                downloadBean = new DownloadBean();
                downloadBean.setNovelId(novelId);
                downloadBean.setName(novelName);
                downloadBean.setMax(1);
                downloadBean.setProgress(0);
                downloadBean.setState(3);
            }
            // With no stored row, the bean is saved and added to the manager's list. With a stored
            // row, only its state column is set to 3, and the earlier progress is kept in
            // lastProgress.
            DownloadBean stored = DataSupport.where("novelId = ?", novelId).findFirst(DownloadBean.class);
            if (null == stored) {
                downloadBean.save();
                DownloadCacheManager.getInstance().addDownload(downloadBean);
            } else {
                lastProgress=downloadBean.getProgress();
                ContentValues values = new ContentValues();
                values.put("state", 3);
                DataSupport.updateAll(DownloadBean.class, values, "novelId = ?", downloadBean.getNovelId());
            }
            DownloadCacheManager.getInstance().postDownloadState(downloadBean);
        }

        protected Void downloadChapters(Void... voids) {
            String url;
            // Both forms carry novelid, fromid=1, and siteid when pref "change_source_<id>" is
            // non-empty. Example query form: base +
            // "/api/novel/dir.html?novelid=7&fromid=1&siteid=3". The path form instead puts the
            // pairs into the path via buildPathUrl.
            if (ApiUrls.pathStyleUrls) {
                Map<String, String> params = new HashMap<>();
                params.put("novelid", novelId);
                params.put("fromid", "1");
                String siteId = PrefsHelper.getInstance().getString("change_source_" + novelId, "");
                if (!TextUtils.isEmpty(siteId)) {
                    params.put("siteid", siteId);
                }

                url = ApiUrls.buildPathUrl(ApiUrls.getChapterDirUrl(),params);
            } else {
                url = ApiUrls.getChapterDirUrl() + "?novelid=" + novelId + "&fromid=1";
                String siteId = PrefsHelper.getInstance().getString("change_source_" + novelId, "");
                if (!TextUtils.isEmpty(siteId)) {
                    url += "&siteid=" + siteId;
                }
            }

            try {
                downloadBean.setState(0);
                // The "list---" entry survives until a download completes. A resumed task
                // therefore skips the directory request.
                List<ChapterBean> chapterList = (List<ChapterBean>) ObjectCache.getInstance().get("list---" + novelId);
                if (null == chapterList) {
                    Request request = new Request.Builder().url(url).tag(url).build();
                    Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        String body = readStream(response.body().byteStream());
                        JSONObject jsonObject = new JSONObject(body);
                        // Only status 1 is accepted. Any other reply leaves chapterList null,
                        // nothing is downloaded, and finishDownload sees progress below max.
                        if (jsonObject.optInt("status", 0) == 1) {
                            chapterList = GsonDataHelper.formListToChapterBean(jsonObject);
                            if (null != chapterList) {
                                ObjectCache.getInstance().put("list---" + novelId, chapterList);
                            }
                        }
                    }
                    response.close();
                }

                if (null != chapterList) {
                    // If the first chapter still needs downloading, the run is treated as fresh,
                    // and every step posts progress again. An empty list makes get(0) throw, and
                    // the catch ends the run.
                    if (ChapterLoader.needsDownload(novelId,chapterList.get(0).getSiteid(),chapterList.get(0).getOid())) {
                        lastProgress = 0;
                    }
                    int size = chapterList.size();
                    for (int i = 0; i < size; i++) {
                        ChapterBean item = chapterList.get(i);
                        // Position and novel id are set before saving so the stored rows carry
                        // them. The last chapter's oid is parsed as an int into "fromid_<id>"; a
                        // non-numeric oid throws and aborts before the save.
                        item.setPosition(i);
                        item.setNovelId(novelId);

                        if (i == size - 1) {
                            PrefsHelper.getInstance().putInt("fromid_" + novelId, Integer.parseInt(item.getOid()));
                        }
                    }
                    //刷新目录
                    ObjectCache.getInstance().put(novelId, chapterList);
                    // Delete then saveAll replaces the whole stored directory for this novel
                    // rather than merging it.
                    DataSupport.deleteAll(ChapterBean.class, "novelId = ?", novelId);
                    DataSupport.saveAll(chapterList);

                    //开启缓存章节
                    for (int i = 0; i < size; i++) {
                        // Checked before every chapter, so loss of network (state -1) or a pause
                        // (state 1) stops the loop promptly. onPostExecute and finishDownload
                        // still run afterwards.
                        if (!DeviceUtils.isNetworkAvailable(appContext) || DownloadCacheManager.getInstance().isPaused(novelId)) {
                            if(!DeviceUtils.isNetworkAvailable(appContext)){
                                downloadBean.setState(-1);
                            }else{
                                downloadBean.setState(1);
                            }
                            DownloadCacheManager.getInstance().postDownloadState(downloadBean);
                            return null;
                        }
                        ChapterBean item = chapterList.get(i);
                        // Chapters already stored are skipped, but they still advance progress.
                        if(ChapterLoader.needsDownload(novelId, item.getSiteid(), item.getOid())){
                            String content = ChapterLoader.getChapterContent(item.getUrl(),item.getSiteid());
                            ChapterLoader.loadChapter(item.getSiteid(), novelId, content, item.getOid(), item.getUrl());
                        }
                        downloadBean.setMax(size);
                        // Example: with 200 chapters, after index 0 the values are max 200 and
                        // progress 1. The row is updated on every chapter. If lastProgress is 50,
                        // the first 50 steps update the database without notifying.
                        downloadBean.setProgress(i+1);

                        ContentValues values = new ContentValues();
                        values.put("max", downloadBean.getMax());
                        values.put("progress", downloadBean.getProgress());
                        DataSupport.updateAll(DownloadBean.class, values, "novelId = ?", downloadBean.getNovelId());
                        if(downloadBean.getProgress()>lastProgress){
                            DownloadCacheManager.getInstance().postDownloadState(downloadBean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. Completion means progress equals max; for example, 200/200
         * gives state 2, a toast, the directory cache dropped and state 2 persisted. Any other
         * count posts state -1 without writing it to the database. The cacheTasks entry is always
         * removed, so startCache can queue this novel again.
         */
        protected void finishDownload(Void aVoid) {
            super.onPostExecute(aVoid);
            if(downloadBean.getMax()==downloadBean.getProgress()){
                downloadBean.setState(2);
                DownloadCacheManager.getInstance().postDownloadState(downloadBean);
                ToastUtils2.showToast(appContext, "[" + novelName + "]缓存完成");
                ObjectCache.getInstance().remove("list---" + novelId);
                ContentValues values = new ContentValues();
                values.put("state", 2);
                DataSupport.updateAll(DownloadBean.class, values, "novelId = ?", downloadBean.getNovelId());
            }else{
                downloadBean.setState(-1);
                DownloadCacheManager.getInstance().postDownloadState(downloadBean);
            }
            cacheTasks.remove(downloadBean.getNovelId());
        }
    }
}
