package com.nornenix.ebook.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Search: an empty key is refused, typing shows hints, a key from the keyboard lists the server's books and is kept as history until cleared. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {

    @Test
    public void searchesByTheKeyboardActionAndKeepsTheKey() throws Exception {
        AppTestSupport.startServer();
        BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        final View results = activity.findViewById(R.id.search_result_layout);
        activity.findViewById(R.id.search_gosearch_layout).performClick();
        assertEquals("请输入关键字搜索", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.getVisibility());

        EditText input = activity.findViewById(R.id.search_input_et);
        input.setText("青云");
        final View hints = activity.findViewById(R.id.search_index_result_layout);
        AppTestSupport.waitUntil(() -> hints.getVisibility() == View.VISIBLE);
        assertEquals("[青云剑歌]", AppTestSupport.visibleTexts(hints).toString());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        final TextView count = activity.findViewById(R.id.search_result_txt);
        AppTestSupport.waitUntil(() -> count.getText().length() > 0);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("共1条搜索结果", count.getText().toString());
        assertTrue(AppTestSupport.visibleTexts(results).contains("青云剑歌"));
        // the key now stands among the hot words, once however often it was searched
        assertEquals("[青云]", AppTestSupport.visibleTexts(activity.findViewById(R.id.search_flexbox_layout)).toString());
        activity.findViewById(R.id.search_hot_clear_history_txt).performClick();
        assertEquals("", PrefsHelper.getInstance().getString("search_history_key", null));
    }
}
