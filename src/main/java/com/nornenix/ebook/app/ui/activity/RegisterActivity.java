/*
 * Registers a new account: the button handler checks the three inputs, and only when they pass
 * does register send the username and password to the register endpoint. A LoadingDialog, created
 * on first use and reused after that, shows while the request runs. The response listener shows
 * the server's message on failure, or toasts success and closes the screen.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText accountEt;
    private EditText passwordEt;
    private EditText passwordAffirmEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.register_actionbar,"用户注册");
        accountEt = (EditText) findViewById(R.id.register_account_et);
        passwordEt = (EditText) findViewById(R.id.register_password_et);
        passwordAffirmEt = (EditText) findViewById(R.id.register_password_affirm_et);
        findViewById(R.id.register_register_bt).setOnClickListener(this);
    }

    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_register_bt:
                String account = accountEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                String passwordAffirm = passwordAffirmEt.getText().toString().trim();
                // Inputs are trimmed first, so spaces alone count as empty. The checks run in
                // order and only the first failing one is shown: empty fields, then mismatch, then
                // length.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAffirm)){
                    ToastUtils2.showToast(this,"账号或密码不能为空");
                }else if (!password.equals(passwordAffirm)){
                    ToastUtils2.showToast(this,"两次密码输入不一致");
                }else if (account.length() < 6 || password.length() < 6){
                    ToastUtils2.showToast(this,"帐号和密码不能少于6位数");
                }else{
                    register(account,password);
                }
                break;
        }
    }

    private void register(String account, String password) {
        // The dialog is hidden on failure, and on success before the activity finishes.
        showProgress();
        Map<String,String> map = new HashMap<>();
        map.put("username", account);
        map.put("password", password);
        // Username and password go in the form body of a POST request, and the response is read
        // as JSON.
        HttpFactory.create(this, HttpFactory.HttpMethod.post)
                .setJsonResponse(true)
                .setUrl(ApiUrls.getRegisterUrl())
                .setParams(map)
                .request(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ToastUtils2.showToast(RegisterActivity.this,"注册成功");
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onFailure(String desc) {
                        ToastUtils2.showToast(RegisterActivity.this,desc);
                        hideProgress();
                    }
                });
    }

    private LoadingDialog progressDialog;

    /**
     * Errors while creating or showing the dialog are only logged, so the request is still sent.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = LoadingDialog.create(this, false);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        // Dismissal is posted to the UI thread, so it works whatever thread the listener is called
        // on; a null dialog, left when creation failed, is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
