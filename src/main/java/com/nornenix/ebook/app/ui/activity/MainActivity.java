/*
 * Hosts the home screen: three tab fragments share one container, a toolbar avatar opens the left
 * drawer, and the back key leads to an app exit. currentTabIndex is the tab that was asked for and
 * shownTabIndex is the one on screen; showCurrentTab brings the two into line with hide, add and
 * show transactions and keeps the tab buttons' selected state in step. Across recreation, the tab
 * index is saved under "index" and the fragments are found again by their class-name tags. Startup
 * initialises the ad SDK, checks for updates, logs in again any user UserSession already holds,
 * and sets up analytics. "login_action" events refresh the drawer header and the toolbar avatar.
 */
package com.nornenix.ebook.app.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsara.sdk.ads.AdSDK;
import com.umeng.analytics.MobclickAgent;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.helper.NotificationHelper;
import com.nornenix.ebook.app.helper.UpdateChecker;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.booklist.BookCityFragment;
import com.nornenix.ebook.app.ui.booklist.BookListFragment;
import com.nornenix.ebook.app.ui.booklist.BookShelfFragment;
import com.nornenix.ebook.app.utils.DeviceUtils;
import com.nornenix.ebook.app.utils.DownloadCacheManager;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ToastUtils2;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nornenix.ebook.app.widget.TipsDialog;
import com.col.newad.AdDailog;

/**
 * 主页.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Ranges over 0..2 once initFragments has run; before that it is -1. shownTabIndex stays -1
     * until the first transaction, which showCurrentTab uses to skip hiding anything.
     */
    private int currentTabIndex = -1;
    private int shownTabIndex = -1;
    /**
     * Parallel to fragments: index 0 is the shelf, 1 the city, 2 the book list, and both arrays
     * are indexed with the same tab number.
     */
    private Button[] tabButtons;
    private Fragment[] fragments;

    private LinearLayout headLayout;

    private BookShelfFragment bookShelfFragment;
    private BookCityFragment bookCityFragment;
    private BookListFragment bookListFragment;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * 上次返回时的时间
     */
    private long lastBackPressTime;

    private CircleImageView headImage;

    // 导航
    private LinearLayout navHeadLayout;
    private LinearLayout navLoginLayout;
    private ImageView navHeadImage;
    private TextView navNameText;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with AdSDK.exit in onDestroy.
        AdSDK.init(this, getString(R.string.ads_publisher_id), getString(R.string.ads_app_id), getString(R.string.ads_dev_token));
        setStatusTransparent();
        setContentView(R.layout.activity_main);
        initViews();
        // Must come after initViews, because showCurrentTab reads tabButtons.
        initFragments(savedInstanceState);
        //检测应用更新
        UpdateChecker.checkUpdate(this, false);
        // The drawer is not refreshed here; refreshUserInfo runs only from onEventCallback, so the
        // header shows the logged-in state only after a "login_action" event arrives.
        if (UserSession.getInstance().getUser() != null) {
            UserSession.getInstance().login(this, UserSession.getInstance().getUser());
        }
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(false);
        new AdDailog(this, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra defaults to 1001, so a plain intent selects the shelf tab. 1002 selects
        // the city tab, and any other value leaves currentTabIndex unchanged, so showCurrentTab
        // only reapplies the current button state.
        final int type = intent.getIntExtra("type", 1001);
        // onNewIntent is called on the main thread, where runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1001 == type) {
                    currentTabIndex = 0;
                } else if (1002 == type) {
                    currentTabIndex = 1;
                }
                showCurrentTab();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdSDK.exit();
    }

    @Override
    protected void onEventCallback(EventMessage message) {
        String action = message.getAction();
        if ("main_headview_is_visible".equals(action)) {
            //控制头像显示
            boolean visible = (boolean) message.getData();
            headLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if ("login_action".equals(action)) {
            //刷新用户信息
            refreshUserInfo();
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    private void initViews() {
        tabButtons = new Button[3];
        tabButtons[0] = findViewById(R.id.main_book_shelf_bt);
        tabButtons[1] = findViewById(R.id.main_book_city_bt);
        tabButtons[2] = findViewById(R.id.main_book_list_bt);

        headImage = (CircleImageView) findViewById(R.id.main_toolbar_head_image);
        headLayout = (LinearLayout) findViewById(R.id.main_toolbar_head_layout);
        headLayout.setOnClickListener(this);

        RelativeLayout navigationLayout = (RelativeLayout) findViewById(R.id.main_menu_left_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.main_nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        initNavigation(this, navigationLayout);
    }

    /**
     * After recreation, the fragment manager already holds the restored fragments. Looking them up
     * by tag and reusing them avoids adding a second copy into the container. The tags are the
     * simple class names given at add time in showCurrentTab, so a renamed class changes its tag.
     */
    private void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            bookShelfFragment = (BookShelfFragment) fragmentManager.findFragmentByTag("BookShelfFragment");
            bookCityFragment = (BookCityFragment) fragmentManager.findFragmentByTag("BookCityFragment");
            bookListFragment = (BookListFragment) fragmentManager.findFragmentByTag("BookListFragment");
            // getInt returns 0 if the key is absent, so a saved state without "index" opens the
            // shelf tab.
            currentTabIndex = savedInstanceState.getInt("index");
        }
        if (bookShelfFragment == null) {
            bookShelfFragment = new BookShelfFragment();
        }
        if (bookCityFragment == null) {
            bookCityFragment = new BookCityFragment();
        }
        if (bookListFragment == null) {
            bookListFragment = new BookListFragment();
        }
        // The order must match tabButtons, because both arrays are indexed with the same tab
        // number.
        fragments = new Fragment[]{bookShelfFragment, bookCityFragment, bookListFragment};
        // Only a fresh start still has -1 here, and it opens the shelf tab.
        if (currentTabIndex == -1) {
            currentTabIndex = 0;
        }
        showCurrentTab();
    }

    public void onTabClicked(View view) {
        // An unknown view id leaves the index as it is, and showCurrentTab then does no
        // transaction.
        if (view.getId() == R.id.main_book_shelf_bt) {
            currentTabIndex = 0;
        } else if (view.getId() == R.id.main_book_city_bt) {
            currentTabIndex = 1;
        } else if (view.getId() == R.id.main_book_list_bt) {
            currentTabIndex = 2;
        }
        showCurrentTab();
    }

    /**
     * 显示当前选中的page
     */
    private void showCurrentTab() {
        // Example: shown is 0 and current is 1, so the transaction hides fragment 0, adds fragment
        // 1 under the tag "BookCityFragment" if it is not yet added, shows it and commits. If the
        // two indexes are equal, no transaction runs and only the buttons are updated.
        if (shownTabIndex != currentTabIndex) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (shownTabIndex >= 0) {
                transaction.hide(fragments[shownTabIndex]);
            }
            // Each fragment is added on its first visit only; after that it is hidden and shown,
            // so its view and state persist while other tabs are shown.
            if (!fragments[currentTabIndex].isAdded()) {
                transaction.add(R.id.fragment_container, fragments[currentTabIndex], fragments[currentTabIndex].getClass().getSimpleName());
            }
            transaction.show(fragments[currentTabIndex]).commit();
        }
        if (shownTabIndex >= 0) {
            tabButtons[shownTabIndex].setSelected(false);
        }
        // After this, exactly one button is selected, the one for the tab now on screen.
        tabButtons[currentTabIndex].setSelected(true);
        shownTabIndex = currentTabIndex;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The requested tab is saved; initFragments reads it back on recreation.
        outState.putInt("index", currentTabIndex);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // No menu item is acted on here; every selection only closes the drawer and is reported as
        // handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * 处理返回键
     */
    private void handleBackPress() {
        // Back presses are handled in priority order: close the drawer, then leave shelf edit
        // mode, then require a second press within 2000 ms to exit. lastBackPressTime starts at 0,
        // so the first press always shows the prompt. Example: a press at time t records t; a
        // press at t+1500 is within 2000 ms and exits, while a press at t+2500 prompts again.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            //关闭抽屉
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (bookShelfFragment.isEditMode()) {
            //停止编辑
            bookShelfFragment.setEditMode(false, -1);
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            //再按一次提示
            ToastUtils2.showToast(this, "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // On exit, downloads are paused and the app service is stopped before System.exit ends
            // the whole process.
            super.onBackPressed();
            DownloadCacheManager.getInstance().pauseAll();
            AppNavigator.getInstance().stopAppService(this);
            //强制使APP退出
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar avatar has this listener: its tap opens the drawer.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * 导航中的登录事件
     */
    private void refreshUserInfo() {
        // In the logged-in branch, getUser is dereferenced without a null check, so isLoggedIn
        // must imply that a user is present.
        if (UserSession.getInstance().isLoggedIn()) {
            User userBean = UserSession.getInstance().getUser();
            //导航
            navHeadLayout.setVisibility(View.VISIBLE);
            navLoginLayout.setVisibility(View.GONE);
            navNameText.setText(userBean.getName());
            ImageLoaderHelper.loadCover(userBean.getAvatar(), navHeadImage);
            // 顶部
            ImageLoaderHelper.loadCover(userBean.getAvatar(), headImage);
            // Only the logged-in branch replaces the avatar's layout params so that it fills its
            // parent; the logged-out branch changes only the image.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            headImage.setLayoutParams(layoutParams);
        } else {
            navHeadLayout.setVisibility(View.GONE);
            navLoginLayout.setVisibility(View.VISIBLE);
            headImage.setImageResource(R.drawable.nav_head);
        }
    }

    /**
     * Binds the drawer header views and the login entry. One shared listener then routes every
     * other drawer entry by view id.
     */
    private void initNavigation(final Context context, RelativeLayout menuLeftLayout) {
        navHeadLayout = menuLeftLayout.findViewById(R.id.function_navigation_head_layout);
        navLoginLayout = menuLeftLayout.findViewById(R.id.function_navigation_login_layout);
        navHeadImage = menuLeftLayout.findViewById(R.id.function_navigation_head_image);
        navNameText = menuLeftLayout.findViewById(R.id.function_navigation_name_txt);
        menuLeftLayout.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到登录页面
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                AppNavigator.getInstance().startActivity(MainActivity.this, intent);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.function_navigation_share_friend:
                        //分享应用
                        try {
                            // Sharing posts a notification that carries the app-name title, the
                            // URL from ApiUrls and the launcher icon. It does not close the
                            // drawer, and any exception is only printed.
                            String title = DeviceUtils.getAppName(MainActivity.this) + "，好用的免费小说阅读APP";
                            String url = ApiUrls.getBaiduUrl();
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                            NotificationHelper.getInstance().showNotification(MainActivity.this, title
                                    , "免费好用的小说阅读APP，更新快，无广告", url, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.function_navigation_my_booklist: //我的书单
                        // "My book list" and the cloud shelf require login: without it,
                        // LoginActivity opens and the drawer stays open, because afterNavAction is
                        // skipped.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                            AppNavigator.getInstance().startActivity(MainActivity.this, loginIntent);
                            break;
                        }
                        Intent mybooklistIntent = new Intent(context, MyBookListActivity.class);
                        AppNavigator.getInstance().startActivity(context, mybooklistIntent);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_cache_manager: //我的下载
                        Intent intent = new Intent(context, DownloadManagerActivity.class);
                        AppNavigator.getInstance().startActivity(context, intent);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_cloud_shelf: //我的云书架
                        if (!UserSession.getInstance().isLoggedIn()) {
                            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                            AppNavigator.getInstance().startActivity(MainActivity.this, loginIntent);
                            break;
                        }
                        Intent cloudShelfIntent = new Intent(context, MyCloudShelfActivity.class);
                        AppNavigator.getInstance().startActivity(context, cloudShelfIntent);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_feedback://意见反馈
                        Intent feedbackIntent = new Intent(context, FeedBackActivity.class);
                        AppNavigator.getInstance().startActivity(context, feedbackIntent);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_myfootprint://我的足迹
                        Intent myfootprint = new Intent(context, MyFootprintActivity.class);
                        AppNavigator.getInstance().startActivity(context, myfootprint);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_set://应用设置
                        Intent setIntent = new Intent(context, SetActivity.class);
                        AppNavigator.getInstance().startActivity(context, setIntent);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_head_layout:
                        //用户信息
                        Intent userIntent = new Intent(context, UserInfoActivity.class);
                        AppNavigator.getInstance().startActivity(context, userIntent);
                        afterNavAction();
                        break;
                    case R.id.function_navigation_logout: //退出登录
                        // Logging out happens only after the tip dialog is confirmed, and the
                        // drawer is left open.
                        showTipDialog(MainActivity.this, "是否退出登录?", new TipsDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                UserSession.getInstance().logout();
                                ToastUtils2.showToast(MainActivity.this, "注销成功");
                            }
                        });
                        break;
                }
            }
        };

        // Only ids registered here reach the shared listener, so a case added to the switch also
        // needs a line here.
        menuLeftLayout.findViewById(R.id.function_navigation_logout).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_myfootprint).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_cloud_shelf).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_my_booklist).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_cache_manager).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_share_friend).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_feedback).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_set).setOnClickListener(listener);
        menuLeftLayout.findViewById(R.id.function_navigation_head_layout).setOnClickListener(listener);
    }

    /**
     * Called after a screen has been started, so the drawer is closed when the user comes back.
     */
    private void afterNavAction() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
