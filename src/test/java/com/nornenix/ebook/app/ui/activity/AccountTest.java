/*
 * Covers login, logout, automatic re-login and registration against a server started through
 * AppTestSupport. Login is tested first with blank fields and a wrong password, where the server's
 * message appears and nothing is stored. Then the test logs in with the right password and checks
 * the stored LitePal User and the drawer of an already open MainActivity. It follows the drawer's
 * cloud shelf and user info links and logs out. Re-login starts from a saved User before
 * MainActivity is made. Registration is checked for mismatched and too-short passwords and then
 * succeeds, which the server's stored users confirm.
 */
package com.nornenix.ebook.app.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.nornenix.ebook.app.AppTestSupport;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.server.BookServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Kept so the registration test can read the server's stored users.
     */
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Each test starts logged out, so earlier logins or stored users cannot decide the
        // outcome.
        AppTestSupport.loggedOut();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersAnswerToAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_et, "reader");
        // A password of only spaces counts as empty. The toast appears at once, with no request.
        type(login, R.id.login_password_et, "  ");
        login.findViewById(R.id.login_login_bt).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password_et, "wrong1");
        login.findViewById(R.id.login_login_bt).performClick();
        // The wrong-password message arrives after the server's reply, so the test waits for it.
        AppTestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login stores no User in LitePal.
        assertNull(DataSupport.findFirst(User.class));
    }

    @Test
    public void loginStoresTheUserRefreshesTheDrawerAndLogoutDeletesIt() {
        // MainActivity is built before the login, so its drawer must update from the login
        // afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_et, "reader");
        type(login, R.id.login_password_et, "reader123");
        login.findViewById(R.id.login_login_bt).performClick();
        // A successful login finishes its own screen.
        AppTestSupport.waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored userid is "3", the id other tests use for this account.
        assertEquals("3", DataSupport.findFirst(User.class).getUserid());
        assertEquals("reader", ((TextView) main.findViewById(R.id.function_navigation_name_txt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.function_navigation_head_layout).getVisibility());

        main.findViewById(R.id.function_navigation_cloud_shelf).performClick();
        // Once logged in, the cloud shelf item opens MyCloudShelfActivity.
        assertEquals(MyCloudShelfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.function_navigation_head_layout).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Built with no intent, so the name it shows has to come from the login.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("reader", ((TextView) info.findViewById(R.id.user_info_name_txt)).getText().toString());

        main.findViewById(R.id.function_navigation_logout).performClick();
        // Logout waits for a confirmation dialog. Only after confirming are the stored User and
        // the session cleared.
        AppTestSupport.confirmDialog();
        assertNull(DataSupport.findFirst(User.class));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.function_navigation_login_layout).getVisibility());
    }

    @Test
    public void theMainScreenLogsTheStoredUserInAgain() {
        User user = new User();
        user.setName("reader");
        user.setPwd("reader123");
        // Saved before MainActivity is built, so the screen finds this user when it starts and
        // logs it in.
        user.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> UserSession.getInstance().isLoggedIn());
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.function_navigation_head_layout).getVisibility() == View.VISIBLE);
        // Without this logout, the re-login would carry into the next test through the singleton
        // session.
        UserSession.getInstance().logout();
    }

    @Test
    public void registerChecksTheFormThenCreatesTheAccount() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_account_et, "newreader");
        type(register, R.id.register_password_et, "secret1");
        type(register, R.id.register_password_affirm_et, "secret2");
        register.findViewById(R.id.register_register_bt).performClick();
        // The passwords differ, and that message appears even though both are long enough.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_password_et, "sec");
        type(register, R.id.register_password_affirm_et, "sec");
        register.findViewById(R.id.register_register_bt).performClick();
        // Matching passwords of three characters are refused for being under six.
        assertEquals("帐号和密码不能少于6位数", ShadowToast.getTextOfLatestToast());

        // Seven characters that match pass both checks, so the request goes to the server.
        type(register, R.id.register_password_et, "secret1");
        type(register, R.id.register_password_affirm_et, "secret1");
        register.findViewById(R.id.register_register_bt).performClick();
        AppTestSupport.waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        for (JsonElement user : server.stored("users")) {
            // The |= keeps the flag true once any stored user has the new name.
            stored |= "newreader".equals(user.getAsJsonObject().get("name").getAsString());
        }
        assertTrue(stored);
    }
}
