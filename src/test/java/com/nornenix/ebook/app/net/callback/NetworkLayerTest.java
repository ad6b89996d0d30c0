package com.nornenix.ebook.app.net.callback;

import static com.nornenix.ebook.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.utils.FontDownloadManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A download the server answers with an error status fails and writes no file. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @Test
    public void aFontTheServerDoesNotHaveFailsAndLeavesNoFile() throws Exception {
        ReadFont font = new ReadFont();
        font.setFid("9");
        font.setUrl(AppTestSupport.startServer().getBaseUrl() + "extra/fonts/missing.ttf");
        FontDownloadManager.getInstance().downloadFont(RuntimeEnvironment.getApplication(), font);
        waitUntil(() -> !font.isStartDownload());
        assertFalse(font.isFinish());
        assertFalse(new File(AppDirs.getInstance().getFontDir(), "missing.ttf").exists());
    }
}
