/*
 * Builds a new book list from a title, a description and a set of chosen books, then creates it on
 * the server. Books come from the shelf or search screens the two buttons open, and are held in
 * the static selectedBooks map keyed by collect id. Whenever an "add_book_to_booklist" event
 * arrives, the displayed list is rebuilt from that map. Tapping the toolbar item runs three
 * blocking HTTP steps in one AsyncTask: create the list, add each book to it, then set its cover.
 * Results go back through mHandler to dismiss the loading dialog and show a success or failure
 * dialog.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import okhttp3.Request;
import okhttp3.Response;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookSelectAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.net.HttpClientHolder;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DisplayUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.widget.MyNestedScrollView;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.nornenix.ebook.app.widget.swipemenulistview.SwipeMenu;
import com.nornenix.ebook.app.widget.swipemenulistview.SwipeMenuCreator;
import com.nornenix.ebook.app.widget.swipemenulistview.SwipeMenuItem;
import com.nornenix.ebook.app.widget.swipemenulistview.SwipeMenuListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBookListActivity extends BaseActivity {
    private SwipeMenuListView listView;
    private BookSelectAdapter adapter;
    private EditText titleEdit;
    private EditText descEdit;
    /**
     * Static, so it belongs to the class rather than to one screen instance. It is the source of
     * truth for the selection: it is cleared in initData and again when the user confirms success,
     * and selectedList is only a copy of it made for the adapter.
     */
    public static Map<String, CollectBook> selectedBooks = new HashMap<String, CollectBook>();
    /**
     * Backing list the adapter was built with. It is refilled in place rather than replaced, so
     * the adapter keeps seeing the same object.
     */
    private List<CollectBook> selectedList = new ArrayList<CollectBook>();
    private LoadingDialog loadingDialog;
    private MyNestedScrollView scrollView;
    /**
     * Touch position from the last ACTION_DOWN on the list, reset to 0 on ACTION_UP. ACTION_MOVE
     * measures its distance from this point.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_booklist);
        initView();
        initData();
    }

    private void initData() {
        adapter = new BookSelectAdapter(this, selectedList, R.layout.item_create_booklist_layout);
        listView.setAdapter(adapter);
        // The selection is cleared on each creation of this screen, so books left in the static
        // map from an earlier visit are not carried over.
        selectedBooks.clear();
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.create_book_list_actionbar, "创建书单");
        titleEdit = (EditText) findViewById(R.id.create_book_detail_title_txt);
        descEdit = (EditText) findViewById(R.id.create_book_detail_content_txt);
        scrollView = (MyNestedScrollView) findViewById(R.id.create_book_scrollview);
        listView = (SwipeMenuListView) findViewById(R.id.create_book_list_recyclerview);
        Button leftButton = (Button) findViewById(R.id.edit_select_all_bt);
        leftButton.setText("从书架添加");
        leftButton.setOnClickListener(buttonClickListener);
        Button rightButton = (Button) findViewById(R.id.edit_delete_bt);
        rightButton.setText("搜索添加");
        rightButton.setOnClickListener(buttonClickListener);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // Each row's swipe reveals one delete button, 80dp wide.
                deleteItem.setWidth(DisplayUtils.dipToPxRounded(80));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only menu item, the delete button added by the creator above.
                    case 0:
                        CollectBook book = (CollectBook) adapter.getItem(position);
                        // Only the map is changed here. Posting the same action that
                        // onEventCallback handles makes the visible list rebuild from the map, so
                        // the map and the list do not drift apart.
                        selectedBooks.remove(book.getCollectId());
                        EventMessage eventMessage = new EventMessage<>();
                        eventMessage.setAction("add_book_to_booklist");
                        EventBus.getDefault().post(eventMessage);
                        break;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Small vertical moves stay with the list (for swiping), larger ones go to the scroll view
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = (int) event.getX();
                        lastTouchY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchX = 0;
                        lastTouchY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if(lastTouchX-x<=10 && lastTouchX-x>=10){
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }else{
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        // This check runs last, so its request is the one that stands for each
                        // move. For example, going from y=200 to y=170 gives a difference of 30,
                        // inside -80..79, so the scroll view may not intercept. Going to y=100
                        // gives 100, so the scroll view takes over.
                        if(lastTouchY - y<80&&lastTouchY - y>=-80){
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }else{
                            scrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list's own handling, so swiping and
                // clicks still work.
                return false;
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage msg) {
        try {
            if ("add_book_to_booklist".equals(msg.getAction())) {
                selectedList.clear();
                // The whole list is rebuilt from the map. Inserting each entry at index 0 shows
                // the entries in the reverse of the HashMap's iteration order, which is not tied
                // to the order the books were added.
                for (Map.Entry<String, CollectBook> entry : selectedBooks.entrySet()) {
                    selectedList.add(0, entry.getValue());
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return R.menu.toolbar_menu_search_activity;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
        // The relabelled toolbar item is the one that starts creation.
        switch (item.getItemId()) {
            case R.id.search_activity_toolbar_search_bt:
                createBookList();
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared toolbar menu is reused here: the search action is hidden and the other item
        // is renamed "创建" (create).
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.search_activity_toolbar_search_bt)
                .setTitle("创建");
        return super.onPrepareOptionsMenu(menu);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_select_all_bt: {
                    Intent intent = new Intent(CreateBookListActivity.this, AddBookByShelfActivity.class);
                    AppNavigator.getInstance().startActivity(CreateBookListActivity.this, intent);
                    break;
                }
                case R.id.edit_delete_bt: {
                    Intent intent = new Intent(CreateBookListActivity.this, AddBookBySearchActivity.class);
                    AppNavigator.getInstance().startActivity(CreateBookListActivity.this, intent);
                    break;
                }
            }
        }
    };

    /**
     * Reads the body one byte at a time until end of stream and decodes it with the platform
     * default charset. It returns null if reading throws.
     */
    private String readStream(InputStream is) {
        String result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            result = baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void createBookList() {
        final String title = titleEdit.getText().toString().trim();
        final String desc = descEdit.getText().toString().trim();
        // The title and the description are both required, after trimming. The book check below
        // happens only once they pass.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
            ToastUtils2.showToast(this, "标题和介绍不能为空");
            return;
        }
        if (selectedBooks.size() == 0) {
            ToastUtils2.showToast(this, "请选择书籍");
        } else {
            // The dialog is shown on the UI thread before the task starts. Every path out of the
            // task then hides it through showSuccessAndFinish or showFailureTip.
            showLoading();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The title and description travel as encoded query parameters on a request
                    // built with default settings.
                    String url = ApiUrls.getBooklistAddUrl() + "?name=" + Uri.encode(title) + "&intro=" + Uri.encode(desc);
                    try {
                        Request request = new Request.Builder().url(url)
                                .build();
                        Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                        if (response.isSuccessful()) {
                            InputStream is = response.body().byteStream();
                            String result = readStream(is);
                            JSONObject object = new JSONObject(result);
                            // A missing "status" reads as 0, so it counts as failure. A success
                            // without a "data" object throws at the next line, and that is
                            // reported through the catch below.
                            if (object.optInt("status", 0) == 1) {
                                String listId = object.optJSONObject("data").optString("id");
                                addBooksToList(listId);
                            } else {
                                showFailureTip();
                            }
                        } else {
                            showFailureTip();
                        }
                    } catch (Exception e) {
                        // Also catches IOException and JSONException thrown by addBooksToList and
                        // setBookListCover.
                        e.printStackTrace();
                        showFailureTip();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Runs on the AsyncTask thread and blocks on one request per selected book. The cover is taken
     * from whichever book the map yields first.
     */
    private void addBooksToList(String id) throws IOException, JSONException {
        String cover = "";
        for (Map.Entry<String, CollectBook> entry : selectedBooks.entrySet()) {
            if (TextUtils.isEmpty(cover)) {
                cover = entry.getValue().getIcon();
                if(!cover.startsWith("http")){
                    cover = ApiUrls.getBaseUrl()+cover;
                }
            }
            String novelId = entry.getValue().getCollectId();
            String url = ApiUrls.getNovelAddUrl() + "?id=" + id + "&novelid=" + novelId;
            Request request = new Request.Builder().url(url)
                    .build();
            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String result = readStream(response.body().byteStream());
                // A body that is not valid JSON throws JSONException here. That ends the whole
                // creation through the catch in createBookList.
                new JSONObject(result).optInt("status", 0);
            }
            // The response is closed on each pass, whether the request succeeded or not.
            response.close();
        }
        // Called only after every book request has completed without throwing. Its result decides
        // which final dialog appears.
        setBookListCover(id, cover);
    }

    public void setBookListCover(String id, String cover) throws IOException, JSONException {
        // The cover URL is sent under the "novelid" parameter, next to the list id.
        String url = ApiUrls.getSetCoverUrl() + "?id=" + id + "&novelid=" + cover;
        Request request = new Request.Builder().url(url)
                .build();
        Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
        if (response.isSuccessful()) {
            String result = readStream(response.body().byteStream());
            JSONObject object = new JSONObject(result);
            int status = object.optInt("status", 0);
            if (status == 1) {
                showSuccessAndFinish();
            } else {
                showFailureTip();
            }
        } else {
            showFailureTip();
        }
    }

    private void showSuccessAndFinish() {
        // Called from doInBackground, so the dialog work is posted through mHandler instead of
        // touching views on the worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showTipDialog(CreateBookListActivity.this, "创建成功", new TipsDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The shared selection is cleared only when the user confirms success. A
                        // failed creation keeps the books chosen for another try.
                        selectedBooks.clear();
                        finish();
                    }
                }, false);
            }
        });
    }

    private void showFailureTip() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                showSimpleTipDialog(CreateBookListActivity.this, "创建失败");
            }
        });
    }

    private void showLoading() {
        try {
            // The dialog is created once and reused for later attempts. Any exception from showing
            // it is swallowed, so a failed dialog does not stop the request.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this, false);
            }
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
