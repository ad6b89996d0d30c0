/*
 * Holds the signed-in user and that user's cached book lists for the whole app, keeping the lists
 * in a map keyed by book list id. The user row is read from the LitePal database when the
 * singleton is created. login posts the credentials, stores the returned user, sets the flag,
 * announces the result on the EventBus under "login_action" and then fetches the book lists.
 * logout deletes the stored users and posts the same action.
 */
package com.nornenix.ebook.app.helper;

import android.app.Activity;

import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.BookListHot;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.utils.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 用户登录工具
 */
public class UserSession {
    private static UserSession instance;
    /**
     * Set only by a successful login and cleared by logout. A user loaded from the database at
     * startup therefore does not count as logged in until login runs again.
     */
    private boolean loggedIn;
    private User user;
    // 收藏夹缓存
    private Map<String, BookListHot> bookListCache = new HashMap<>();

    private UserSession() {
        loadUser();
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (ObjectCache.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private void loadUser(){
        // Reads the first stored User row, or null when none exists.
        user = DataSupport.findFirst(User.class);
    }

    public boolean isLoggedIn() {
        return user != null && loggedIn;
    }

    /**
     * Retries the database read when no user is held, so a row saved after startup is picked up.
     */
    public User getUser() {
        if(user == null){
            loadUser();
        }
        return user;
    }

    public void logout() {
        DataSupport.deleteAll(User.class);
        user = null;
        loggedIn = false;
        // Posts login_action with no data; listeners get this action for logout as well as for
        // login results.
        EventMessage msg = new EventMessage();
        msg.setAction("login_action");
        EventBus.getDefault().post(msg);
    }

    public void login(Activity activity, String userName, String pwd) {
        User user = new User();
        user.setName(userName);
        user.setPwd(pwd);
        this.login(activity, user);
    }

    public void login(final Activity activity, final User user) {
        final Map<String, String> params = new HashMap<>();
        params.put("username", user.getName());
        params.put("password", user.getPwd());
        HttpFactory.request(activity, HttpFactory.HttpMethod.post).setUrl(ApiUrls.getLoginUrl())
                .setParams(params).execute(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The response nests data twice: user_id comes from data.data, and the avatar
                    // from the outer data. A missing object throws, which lands in the catch and
                    // posts a failure message.
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject userData = data.optJSONObject("data");
                    String userId = userData.optString("user_id");
                    if (UserSession.this.user == null) {
                        UserSession.this.user = new User();
                    }
                    UserSession.this.user.setName(user.getName());
                    UserSession.this.user.setPwd(user.getPwd());
                    UserSession.this.user.setUserid(userId);
                    UserSession.this.user.setAvatar(data.optString("avatar"));
                    // The held User is deleted from storage and saved again with the new fields,
                    // so the stored row reflects this login.
                    UserSession.this.user.delete();
                    UserSession.this.user.save();
                    // The flag is set and "ok" is posted before the book lists are requested, so
                    // listeners may see the login succeed while the list cache is empty or still
                    // holds an earlier account's lists.
                    loggedIn = true;
                    postLoginMessage("ok");
                    loadBookLists(activity, userId);
                } catch (Exception e) {
                    e.printStackTrace();
                    postLoginMessage("登录失败");
                }
            }

            @Override
            public void onFailure(String error) {
                postLoginMessage(error);
            }
        });
    }

    private void postLoginMessage(String msgStr) {
        EventMessage msg = new EventMessage();
        msg.setAction("login_action");
        msg.setData(msgStr);
        EventBus.getDefault().post(msg);
    }

    // 缓存收藏夹
    public List<BookListHot> getBookLists() {
        // Copies the cached values into a new list in HashMap order, which is not defined.
        List<BookListHot> bookLists = new ArrayList<>();
        for (Map.Entry<String, BookListHot> entry : bookListCache.entrySet()) {
            bookLists.add(entry.getValue());
        }
        return bookLists;
    }

    public boolean containsBookList(String id) {
        return bookListCache.containsKey(id);
    }

    public void removeBookList(BookListHot bookList) {
        bookListCache.remove(bookList.getId());
    }

    public void addBookList(BookListHot bookList) {
        bookListCache.put(bookList.getId(), bookList);
    }

    private void loadBookLists(Activity activity, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        HttpFactory.request(activity, HttpFactory.HttpMethod.post)
                .setUrl(ApiUrls.getMarkUrl())
                .setParams(params)
                .execute(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The cache is cleared before parsing, so a response that fails to parse
                        // leaves it empty, while a failed request leaves it unchanged.
                        bookListCache.clear();
                        try {
                            List<BookListHot> bookLists = GsonDataHelper.formListToBookListHot(jsonObject);
                            if (bookLists != null) {
                                for (BookListHot bookList : bookLists) {
                                    bookListCache.put(bookList.getId(), bookList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
    }
}
