/*
 * Fetches a book's comments page by page and posts new comments through CommentApi, passing
 * results to the CommentView. Each load asks for ten comments of type "novel", ordered by
 * create_time. After a successful post, the new comment is built locally from the typed text and
 * the session user and handed to showNewComment, without reloading the list.
 */
package com.nornenix.ebook.app.presenter;

import com.nornenix.ebook.app.mvp.view.CommentView;
import com.nornenix.ebook.app.bean.BookComment;
import com.nornenix.ebook.app.helper.UserSession;
import com.nornenix.ebook.app.net.callback.ResponseListener;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.repository.CommentApi;
import com.nornenix.ebook.app.utils.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论
 */
public class BookCommentPresenter {
    private CommentView view;
    private CommentApi model;

    public BookCommentPresenter(CommentView view) {
        model = new CommentApi();
        this.view = view;
    }

    public void loadComments(String bookId, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "novel");
        params.put("id", bookId);
        params.put("order", "create_time");
        params.put("pagesize", "10");
        params.put("page", String.valueOf(page));
        model.loadComments(view.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null parse result counts as a load error, while an empty list is still shown
                // as comments.
                List<BookComment> list = GsonDataHelper.formListToBookComment(jsonObject);
                if (list != null) {
                    view.showComments(list);
                } else {
                    view.showLoadError();
                }
            }

            @Override
            public void onFailure(String msg) {
                view.showLoadError();
            }
        });
    }

    public void postComment(String bookId, final String content) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "novel");
        params.put("id", bookId);
        params.put("content", content);
        model.addCommentTopic(view.getContext(), params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtils2.showToast(view.getContext(), jsonObject.optString("data"));
                BookComment comment = new BookComment();
                comment.setContent(content);
                // The time is the device's epoch milliseconds as a string, not a value from the
                // server response.
                comment.setDatetime(String.valueOf(System.currentTimeMillis()));

                BookComment.UserNameBean user = new BookComment.UserNameBean();
                // Needs a signed-in user: getUser() is dereferenced directly, so a null user here
                // throws a NullPointerException.
                user.setAvatar(UserSession.getInstance().getUser().getAvatar());
                user.setName(UserSession.getInstance().getUser().getName());
                comment.setUser(user);
                view.showNewComment(comment);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the server message is only toasted; the view gets no callback.
                ToastUtils2.showToast(view.getContext(), msg);
            }
        });
    }
}
