/*
 * Runs real HTTP traffic against the shared book server. One test downloads a font the server
 * lacks and expects a failure with no file left behind. The other posts a JSON body with a custom
 * Host header and reads back the chapter list the server builds.
 */
package com.nornenix.ebook.app.net.callback;

import static com.nornenix.ebook.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.utils.FontDownloadManager;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A download the server answers with an error status fails and writes no file; a JSON post sends its body and headers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @Test
    public void aFontTheServerDoesNotHaveFailsAndLeavesNoFile() throws Exception {
        ReadFont font = new ReadFont();
        font.setFid("9");
        // The server has nothing at this path, so it answers with an error status.
        font.setUrl(AppTestSupport.startServer().getBaseUrl() + "extra/fonts/missing.ttf");
        FontDownloadManager.getInstance().downloadFont(RuntimeEnvironment.getApplication(), font);
        // isStartDownload turns false when the download ends, whether it failed or succeeded.
        waitUntil(() -> !font.isStartDownload());
        assertFalse(font.isFinish());
        // Checks that no partial file was written to the font directory.
        assertFalse(new File(AppDirs.getInstance().getFontDir(), "missing.ttf").exists());
    }

    @Test
    public void aJsonPostSendsTheBodyAndHeadersItIsGiven() throws Exception {
        AppTestSupport.startServer();
        // A one-element array lets the anonymous listener hand its result back to the test method.
        JSONObject[] answer = new JSONObject[1];
        HttpFactory.request(RuntimeEnvironment.getApplication(), HttpFactory.HttpMethod.postString)
                .setUrl(ApiUrls.getChapterDirUrl())
                .setBody("{\"novelid\":\"1\",\"fromid\":\"3\"}")
                .setHeaders(Collections.singletonMap("Host", "books.example"))
                .execute(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        answer[0] = json;
                    }

                    @Override
                    public void onFailure(String error) {
                        // An empty object also ends the wait; getJSONArray below then throws
                        // JSONException and the test fails.
                        answer[0] = new JSONObject();
                    }
                });
        waitUntil(() -> answer[0] != null);
        // The body's fromid of 3 selects the chapter whose oid is checked next.
        JSONObject chapter = answer[0].getJSONArray("data").getJSONObject(0);
        assertEquals("3", chapter.getString("oid"));
        // the server builds its links from the Host header
        assertTrue(chapter.getString("url").startsWith("http://books.example/"));
    }
}
