/*
 * Shows book comments as rows with the commenter's avatar and name, a formatted time and the
 * comment text.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.BookComment;
import com.nornenix.ebook.app.utils.TimeUtils;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class CommentAdapter extends BaseAdapter2 {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_comment_layout;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Object item) {
        // The adapter is raw-typed, so each item must be a BookComment for this cast to succeed.
        bindComment(holder,position,(BookComment)item);
    }

    public void bindComment(BaseViewHolder holder, int position, BookComment bookComment){
        // Avatars go through loadAvatar rather than loadCover, and the user object is read for
        // both the avatar and the name, so getUser() must return a user.
        ImageLoaderHelper.loadAvatar(bookComment.getUser().getAvatar(), holder.getImageView(R.id.item_comment_image));
        holder.setText(R.id.item_comment_username_txt,bookComment.getUser().getName());
        holder.setText(R.id.item_comment_time_txt,
                TimeUtils.formatTime(bookComment.getDatetime()));
        holder.setText(R.id.item_comment_content_txt,bookComment.getContent());
    }
}
