/*
 * Runs the login screen. It reads the account and password, rejects either one if it is empty
 * after trimming, shows a loading dialog and passes the credentials to UserSession.login. The
 * outcome comes back later through onEventCallback as a "login_action" message, which hides the
 * dialog and then either closes the screen on "ok" or shows the returned text as a toast. The
 * register button opens RegisterActivity, and any touch the activity itself receives hides the
 * soft keyboard.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.net.utils.LoadingDialog;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.KeyboardUtils;
import com.nornenix.ebook.app.utils.ToastUtils2;

/**
 * 登录页面.
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEditText;
    private EditText passwordEditText;
    /**
     * Created lazily on the first showLoading and then reused; it stays null until then, which is
     * why hideLoading checks for null.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initData();
    }

    private void initData() {

    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.login_actionbar, "用户登录");
        accountEditText = (EditText) findViewById(R.id.login_account_et);
        passwordEditText = (EditText) findViewById(R.id.login_password_et);

        findViewById(R.id.login_register_bt).setOnClickListener(this);
        findViewById(R.id.login_login_bt).setOnClickListener(this);
    }

    @Override
    protected void onEventCallback(EventMessage message) {
        // MainActivity also reacts to "login_action" by refreshing its drawer, so one login result
        // updates both screens.
        if ("login_action".equals(message.getAction())) {
            //登录结果事件处理
            hideLoading();
            try {
                // The payload is cast to String; anything else throws ClassCastException, which is
                // caught and printed, leaving this screen open with no toast.
                String result = (String)message.getData();
                // Only the exact string "ok" counts as success; any other text, such as a server
                // error message, is shown to the user as it is.
                if("ok".equals(result)){
                    ToastUtils2.showToast(this,"登录成功");
                    finish();
                }else{
                    ToastUtils2.showToast(this,result);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_register_bt:
                //立即注册
                Intent registerIntent = new Intent(this,RegisterActivity.class);
                AppNavigator.getInstance().startActivity(LoginActivity.this, registerIntent);
                break;
            case R.id.login_login_bt:
                //立即登录
                String name = accountEditText.getText().toString().trim();
                String pwd = passwordEditText.getText().toString().trim();
                if(TextUtils.isEmpty(name)||TextUtils.isEmpty(pwd)){
                    ToastUtils2.showToast(LoginActivity.this,"账号或密码不能为空");
                    return;
                }
                login(name,pwd);
                break;

        }
    }

    private void login(String name, String pwd) {
        showLoading();
        // Nothing is returned here; the dialog stays up until the "login_action" event reaches
        // onEventCallback.
        UserSession.getInstance().login(this,name, pwd);
    }

    private void showLoading() {
        try {
            // The dialog is built once per activity and shown again on later attempts.
            if(loadingDialog == null){
                loadingDialog = LoadingDialog.create(this,false);
            }
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void hideLoading() {
        try {
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach this method; the keyboard is hidden and
        // then the default handling runs.
        KeyboardUtils.hideSoftInput(this);
        return super.onTouchEvent(event);
    }
}
