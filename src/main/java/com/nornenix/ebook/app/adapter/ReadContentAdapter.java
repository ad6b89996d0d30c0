/*
 * Renders one chapter per row in the reader: a page indicator, the chapter title, the chapter text
 * and, when the chapter's first value is an error marker, an error panel with a retry or
 * change-source hint. Page animation and night mode are read from PrefsHelper on every bind, so a
 * settings change shows once rows are rebound.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.utils.PrefsHelper;
import com.nornenix.ebook.app.ui.book.ReaderSettings;
import com.nornenix.ebook.app.widget.BookContentTextView;
import com.nornenix.ebook.app.widget.BookPageTextView;
import com.nornenix.ebook.app.widget.BookTitleTextView;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class ReadContentAdapter extends BaseAdapter2 {

    private int pageAnimation ;
    /**
     * Total chapter count, used only as the denominator of the page indicator.
     */
    private int chapterCount = 0;

    public ReadContentAdapter(Context context,int chapterCount) {
        super(context);
        this.chapterCount = chapterCount;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_read_list_content_layout;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Object item) {
        bindChapter(holder,position,(BookChapter) item);
    }

    public void bindChapter(final BaseViewHolder holder, final int position, BookChapter chapter){
        // The background and error panel are reset first because holders are reused; later steps
        // set them only for rows that need them.
        holder.getView(R.id.item_read_list_layout).setBackgroundResource(0);
        BookPageTextView readSlidePageTxt = (BookPageTextView) holder.getView(R.id.book_read_slide_page_txt);
        // chapterPosition is zero-based, so position 4 with chapterCount 120 gives "5/120章".
        readSlidePageTxt.setPageInfo(chapter.getReadPage(),chapter.getAllPage(),chapter.getChapterPosition()+1+"/"+chapterCount+"章");

        BookTitleTextView bookReadChapterNameTxt = (BookTitleTextView) holder.getView(R.id.book_read_chapter_name_txt);
        bookReadChapterNameTxt.setText(chapter.getChapterName());

        BookContentTextView readContent = (BookContentTextView) holder.getView(R.id.item_read_content_view);
        readContent.setVisibility(View.VISIBLE);
        readContent.setChapter(chapter,null);

        LinearLayout errorLayout = (LinearLayout) holder.getView(R.id.item_read_error_layout);
        errorLayout.setVisibility(View.GONE);
        String error = null;
        pageAnimation = PrefsHelper.getInstance().getInt("read_page_animation", 0);
        // Page animation mode 1 hides the title and page indicator and skips the background and
        // error checks entirely.
        if (pageAnimation==1){
            bookReadChapterNameTxt.setVisibility(View.GONE);
            readSlidePageTxt.setVisibility(View.GONE);
        }else {
            if (!PrefsHelper.getInstance().getBoolean("nightMode", false)){
                // The read_bg drawable is applied only outside night mode and only when the reader
                // background color is "#000000".
                if ("#000000".equals(ReaderSettings.getInstance().getBackgroundColor())){
                    holder.getView(R.id.item_read_list_layout).setBackgroundResource(R.drawable.read_bg);
                }
            }
            bookReadChapterNameTxt.setVisibility(View.VISIBLE);
            readSlidePageTxt.setVisibility(View.VISIBLE);
            // A null or empty values list throws here and leaves error null, so no error panel is
            // shown.
            try {
                error = chapter.getValues().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("Error_1".equals(error)||"Error_2".equals(error)||"URL_IS_NULL".equals(error)) {
                errorLayout.setVisibility(View.VISIBLE);
                String reloadHint="哎呀,加载失败了,\n您可以重试或者右上角点击换源试一试";
                String reloadButtonText="重试";
                // URL_IS_NULL switches both texts to the change-source wording; Error_1 and
                // Error_2 keep the retry wording.
                if (error.equals("URL_IS_NULL")){
                    reloadHint="当前源尚未更新、请切换到其它源阅读";
                    reloadButtonText="换源";
                }
                holder.setText(R.id.item_read_error_tips_txt,reloadHint);
                holder.setText(R.id.item_read_error_reload_bt,reloadButtonText);
            }
        }
    }
    /**
     * Callback for reporting reading progress as a float.
     */
    public interface PageProgressListener{
        void onProgressChanged(float progress);
    }
}
