/*
 * Holds one ad's display text, image links, click link and tracking link. Package code fills the
 * fields through the protected setters, since the class is final. Callers read the display fields,
 * open the click link with openLink and send the tracking link to AdLoader with reportTrack.
 */
package com.norsara.sdk.ads.adgard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Adgard ad model
 *
 */

public final class AdgardAd {
    private Context context;

    private String title;

    private String body;

    private String iconUrl;

    private String imageUrl;

    private String clickUrl;

    private String trackUrl;

    protected AdgardAd(Context context) {
        this.context = context;
        // The returned loader is discarded; only the call is made here.
        AdLoader.getInstance();
    }

    public void openLink() {
        // A null or empty click link does nothing. Any failure to start a viewer, such as no app
        // handling the URL, is printed and swallowed.
        if (! TextUtils.isEmpty(this.clickUrl)) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(this.clickUrl));
                // The stored context need not be an Activity, and starting an activity from any
                // other context requires FLAG_ACTIVITY_NEW_TASK.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // must initialize new task
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportTrack() {
        // A null or empty tracking link sends nothing.
        if (! TextUtils.isEmpty(this.trackUrl)) {
            AdLoader.getInstance().sendTrack(this.trackUrl);
        }
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void setBody(String body) {
        this.body = body;
    }

    protected void setIconUrl(String url) {
        this.iconUrl = url;
    }

    protected void setImageUrl(String url) {
        this.imageUrl = url;
    }

    protected void setClickUrl(String url) {
        this.clickUrl = url;
    }

    protected void setTrackUrl(String url) {
        this.trackUrl = url;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBody() {
        return this.body;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
