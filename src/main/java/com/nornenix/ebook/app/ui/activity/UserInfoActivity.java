/*
 * Shows the session user's name and avatar once, in onCreate, taken from UserSession. With no
 * user, the views keep their layout defaults. Nothing here listens for changes, so a later login
 * or logout shows only after the activity is recreated.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.EventMessage;

/**
 * The user info screen: the logged-in user's name and avatar.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initTopBarOnlyTitle(R.id.user_info_actionbar, "用户信息");
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            ((TextView) findViewById(R.id.user_info_name_txt)).setText(user.getName());
            // The avatar goes through the same loader that is used for book covers.
            ImageLoaderHelper.loadCover(user.getAvatar(), (ImageView) findViewById(R.id.user_info_head_image));
        }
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
