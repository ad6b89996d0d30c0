/*
 * Base activity that keeps each subclass subscribed to the default EventBus from onCreate to
 * onDestroy and hands each EventMessage, on the main thread, to the subclass hook onEventCallback.
 * It builds the toolbar menu from the value the subclass returns and routes menu clicks. Home
 * finishes the activity, the shared search item opens search, and any other item goes to
 * onItemMenuSelected. It also offers TipsDialog helpers that print and swallow any exception, a
 * helper that draws content behind a transparent status bar, and MobclickAgent resume and pause
 * reporting. Subclasses that override onCreate or onDestroy must call super, or registration and
 * unregistration stop being paired.
 */
package com.nornenix.ebook.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.helper.SearchLauncher;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.HeaderView;
import com.nornenix.ebook.app.widget.TipsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so a single Handler is shared by all subclasses. It is bound to the looper of the
     * thread that first loads this class.
     */
    protected static  Handler mHandler=new Handler();
    /**
     * Sentinel value for getToolBarMenuView that asks for the shared toolbar_menu_public menu
     * instead of a subclass menu resource.
     */
    protected final static int PUBLIC_MENU_VIEW = 10;
    @Override
    @Subscribe
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on register when a class has no subscriber method, so onEventMainThread
        // below is what lets every subclass register here.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        onEventCallback(event);
    }

    /**
     * loadCallback EventBus message
     *
     * @param message EventMessage
     */
    protected abstract void onEventCallback(EventMessage message);

    /**
     * get ToolBar MenuView
     *
     * @return menuView
     */
    protected abstract int getToolBarMenuView();

    /**
     * toolBar menuItem selected
     *
     * @param item item
     */
    protected abstract void onItemMenuSelected(MenuItem item);

    /**
     * check net work
     */
    protected void checkNetWork() {}

    /**
     * Makes the HeaderView found by resId the action bar, with a white back icon. The toolbar's
     * own title is blanked so that only the HeaderView title shows. A tap on the icon arrives in
     * onOptionsItemSelected as android.R.id.home, which finishes the activity.
     */
    protected void initTopBarOnlyTitle(int resId, String title) {
        HeaderView headerView = (HeaderView) findViewById(resId);
        headerView.setTitile(title);
        headerView.getToolbar().setTitle("");
        headerView.getToolbar().setNavigationIcon(R.drawable.kd_back_white);
        setSupportActionBar(headerView.getToolbar());
    }

    /**
     * 仅显示提示消息
     * @param context
     * @param message
     */
    protected void showSimpleTipDialog(Context context,String message) {
        try {
            // If building or showing the dialog throws, the stack trace is printed and no dialog
            // appears.
            final TipsDialog tipsDialog = new TipsDialog(context);
            tipsDialog.setMessageText(message);
            tipsDialog.setOkListener(null);
            tipsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出自定义提示框
     * @param context
     * @param message
     * @param confirmListener
     */
    protected void showTipDialog(Context context, String message, final TipsDialog.ConfirmListener confirmListener) {
       // Defaults cancelable to true, so the back key and outside touches can dismiss the dialog.
       showTipDialog(context,  message, confirmListener,true);
    }
    /**
     * 弹出自定义提示框
     * @param context
     * @param message
     * @param confirmListener
     * @param cancelable
     */
    protected void showTipDialog(Context context, String message, final TipsDialog.ConfirmListener confirmListener,boolean cancelable) {
        try {

            final TipsDialog tipsDialog = new TipsDialog(context);
            tipsDialog.setMessageText(message);
            tipsDialog.setOkListener(confirmListener);
            // When cancelable is false, neither the back key nor a touch outside dismisses the
            // dialog, so the user must use its buttons.
            if (!cancelable) {
                tipsDialog.setCancelable(false);
                tipsDialog.setCanceledOnTouchOutside(false);
            }else{
                // Only cancelable dialogs get this explicit null cancel listener. The
                // non-cancelable branch leaves the cancel listener untouched.
                tipsDialog.setCancelListener(null);
            }

            tipsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 弹出自定义提示框
     * @param context
     * @param message
     * @param confirmListener
     * @param cancelListener
     * @param cancelable
     */
    protected void showTipDialog(Context context, String message, final TipsDialog.ConfirmListener confirmListener,final TipsDialog.CancelListener cancelListener,boolean cancelable) {
        try {

            final TipsDialog tipsDialog = new TipsDialog(context);
            tipsDialog.setMessageText(message);
            // The cancel listener is set whatever cancelable is. cancelable only controls back-key and
            // outside-touch dismissal.
            tipsDialog.setCancelListener(cancelListener);
            tipsDialog.setOkListener(confirmListener);
            if (!cancelable) {
                tipsDialog.setCancelable(false);
                tipsDialog.setCanceledOnTouchOutside(false);
            }
            tipsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does anything only on API 21 and above, where it paints the status bar transparent and lays
     * content out behind it. LAYOUT_STABLE keeps the insets fixed while system bars change. Any
     * exception is printed and ignored.
     */
    public void setStatusTransparent() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow()
                        .setStatusBarColor(Color.TRANSPARENT);
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 0 means no menu and PUBLIC_MENU_VIEW selects the shared menu. Any other value is
        // inflated as a menu resource id.
        if (getToolBarMenuView() != 0) {
            if (getToolBarMenuView() == PUBLIC_MENU_VIEW) {
                getMenuInflater().inflate(R.menu.toolbar_menu_public, menu);
            } else {
                // getToolBarMenuView is called up to three times here, so it must return the same
                // value on each call.
                getMenuInflater().inflate(getToolBarMenuView(), menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the shared search item are handled here and never reach onItemMenuSelected. All
        // three branches still return super's result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.activity_public_toolbar_search) {
            SearchLauncher.launch(BaseActivity.this);
        } else {
            onItemMenuSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so every resume has a matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        if(this instanceof MainActivity){

        }
    }

    @Override
    protected void onDestroy() {
        // Ends the subscription begun in onCreate. No events reach this activity after this point.
        super.onDestroy();
        // unregister EventBus
        EventBus.getDefault().unregister(this);
    }
}
