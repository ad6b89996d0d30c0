/*
 * Sets up the image loader once at startup and displays cover and avatar images through it.
 * Relative paths are resolved against the API base URL, and each kind of image gets its own
 * placeholder drawable. initImageLoader must run before any display call; AppContext does this in
 * onCreate.
 */
package com.nornenix.ebook.app.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nornenix.ebook.app.R;

/**
 * des:图片加载初始化
 */

public class ImageLoaderHelper {
    public static void initImageLoader(Application context) {
        // Memory cache is limited to 3145728 bytes (3 × 1024 × 1024). The disk cache is limited to
        // ten times that and to at most 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(3145728))
                .memoryCacheSize(3145728)
                .diskCacheSize(31457280)
                .diskCacheFileCount(100)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void loadCover(String imgUrl, ImageView imageView) {
        try {
            String realUrl = imgUrl;
            // Anything not starting with "http", including "https", is treated as a path and
            // prefixed with the base URL. Here a null URL throws inside the try and is only
            // printed.
            if(!imgUrl.startsWith("http")){
                realUrl = ApiUrls.getBaseUrl() + imgUrl;
            }
            ImageLoader.getInstance().displayImage(realUrl, imageView, buildDisplayOptions(R.drawable.default_cover));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAvatar(String imgUrl, ImageView imageView) {
        String realUrl = imgUrl;
        // Same resolution as loadCover, but without a catch, so a null URL throws to the caller.
        if(!imgUrl.startsWith("http")){
            realUrl = ApiUrls.getBaseUrl() + imgUrl;
        }
        ImageLoader.getInstance().displayImage(realUrl, imageView, buildDisplayOptions(R.drawable.nav_head));
    }

    public static DisplayImageOptions buildDisplayOptions(int placeholderResId) {
        // The same drawable is shown while loading, for an empty URI and on failure. RGB_565 uses
        // 2 bytes per pixel instead of 4. Each displayer call replaces the previous one, so the
        // 1000 ms fade is the one that applies.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .displayer(new SimpleBitmapDisplayer())
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
    }
}
