/*
 * Collects feedback text and a contact, checks both, then sends them with an HTTP GET and a
 * progress dialog. The contact must pass at least one of three validators: email, mobile number or
 * QQ number. Success shows a dialog that closes the screen when confirmed; failure shows a plain
 * tip and keeps the input.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;
import com.nornenix.ebook.app.utils.Validator;
import com.nornenix.ebook.app.widget.TipsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private EditText contentEdit,contactEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.feed_back_actionbar,"意见反馈");
        contentEdit=(EditText) findViewById(R.id.fb_content);
        contactEdit=(EditText) findViewById(R.id.fb_linkstring);
        findViewById(R.id.feed_back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage msg) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one message is shown: empty
        // content, then empty contact, then an invalid contact.
        if (Validator.isEmpty(content)) {
            ToastUtils2.showToast(this, "请填写您的反馈的内容");
        } else if (Validator.isEmpty(contact)) {
            ToastUtils2.showToast(this, "请填写您的联系方式了");
        } else if (!Validator.isEmail(contact) && !Validator.isMobileNumber(contact) && !Validator.isQqNumber(contact)) {//true:合法  false:不合法
            ToastUtils2.showToast(this, "联系方式请填写正确的QQ/邮箱/手机");
        } else {
            sendFeedback(content, contact);
        }
    }

    private void sendFeedback(String content, String contact) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // The contact is always sent under "qq", whichever of the three formats it matched.
        params.put("qq", contact);
        params.put("type", "1");
        HttpFactory.create(this, HttpFactory.HttpMethod.get)
                .setShowDialog(true)
                .url(ApiUrls.getFeedbackUrlAlt())
                .params(params)
                .callback(new ResponseListener() {
                              @Override
                              public void onSuccess(JSONObject obj) {
                                  showTipDialog(FeedBackActivity.this, "提交成功", new TipsDialog.ConfirmListener() {
                                      @Override
                                      public void onConfirm() {
                                          // The screen closes only after the user confirms the
                                          // success dialog.
                                          FeedBackActivity.this.finish();
                                      }
                                  }, false);
                              }
                              @Override
                              public void onFailure(String error) {
                                  showSimpleTipDialog(FeedBackActivity.this,"提交失败");
                              }
                          }
                );
    }
}
