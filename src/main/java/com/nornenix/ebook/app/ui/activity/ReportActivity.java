/*
 * Takes a problem description for a book passed in as a serializable extra and shows the book's
 * name. On submit it sends the text, prefixed with the book's name and id, to the feedback URL.
 * Success closes the screen. Failure only shows a toast, so the text stays and can be sent again.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.utils.Validator;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a problem with the book of the "book" extra through the feedback request.
 */
public class ReportActivity extends BaseActivity {
    private Book book;
    private EditText contentEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initTopBarOnlyTitle(R.id.report_actionbar, "报错");
        // The "book" extra must be present, because the next line reads its novel name.
        book = (Book) getIntent().getSerializableExtra("book");
        ((TextView) findViewById(R.id.report_book_name_txt)).setText(book.getNovel().getName());
        contentEdit = (EditText) findViewById(R.id.report_content_et);
        findViewById(R.id.report_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(contentEdit.getText().toString().trim());
            }
        });
    }

    private void sendReport(String content) {
        if (Validator.isEmpty(content)) {
            ToastUtils2.showToast(this, "请填写问题描述");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The book is prefixed so the report can be identified; name X, id 12 and text "missing
        // chapter" give "《X》(12) missing chapter".
        params.put("content", "《" + book.getNovel().getName() + "》(" + book.getNovel().getId() + ") " + content);
        params.put("type", "2");
        HttpFactory.create(this, HttpFactory.HttpMethod.get).url(ApiUrls.getFeedbackUrl()).params(params)
                .execute(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        ToastUtils2.showToast(ReportActivity.this, "提交成功");
                        // The screen closes only after the server accepts the report.
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils2.showToast(ReportActivity.this, "提交失败");
                    }
                });
    }

    @Override
    protected void onEventCallback(EventMessage message) {
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {
    }
}
