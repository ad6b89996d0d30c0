package com.nornenix.ebook.app.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.nornenix.ebook.app.R;

/**
 * des:图片加载初始化
 */

public class ImageLoaderHelper {
    public static void initImageLoader(Application context) {
        e_2 config = new e_2.a_2(context)
                .a(new com.a.a.a.b.a.b_2(3145728))
                .a(3145728)
                .b(31457280)
                .c(100)
                .a();
        d_2.a().a(config);
    }

    public static void loadCover(String imgUrl, ImageView imageView) {
        try {
            String realUrl = imgUrl;
            if(!imgUrl.startsWith("http")){
                realUrl = ApiUrls.getBaseUrl() + imgUrl;
            }
            d_2.a().a(realUrl, imageView, buildDisplayOptions(R.drawable.default_cover));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAvatar(String imgUrl, ImageView imageView) {
        String realUrl = imgUrl;
        if(!imgUrl.startsWith("http")){
            realUrl = ApiUrls.getBaseUrl() + imgUrl;
        }
        d_2.a().a(realUrl, imageView, buildDisplayOptions(R.drawable.nav_head));
    }

    public static c_2 buildDisplayOptions(int errorResId) {
        return new c_2.a_2()
                .a(errorResId)
                .b(errorResId)
                .c(errorResId)
                .a(true)
                .b(true)
                .a(com.a.a.b.a.d.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a(new com.a.a.b.c.b_2(300))
                .a(new com.a.a.b.c.d())
                .a(new com.a.a.b.c.b_2(1000))
                .a(new com.a.a.b.c.c_2(0))
                .a();
    }
}
