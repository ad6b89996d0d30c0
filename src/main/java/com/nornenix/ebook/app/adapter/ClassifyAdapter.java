/*
 * Shows book categories as rows with an icon, a name and a two-colored book count.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.Html;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.listener.BaseAdapter2;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.adapter.listener.BaseViewHolder;

public class ClassifyAdapter extends BaseAdapter2 {


    public ClassifyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_book_classify;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Object item) {
        // The adapter is raw-typed, so each item is cast to Classify here.
        bindClassify(holder,position,(Classify) item);
    }

    public void bindClassify(BaseViewHolder holder, int position, Classify classify){
        ImageLoaderHelper.loadCover(classify.getPic(), holder.getImageView(R.id.item_book_classify_icon_image));
        holder.setText(R.id.item_book_classify_name_txt,classify.getName());
        // The count and the unit character get separate font colors: for num 120, the markup puts
        // 120 in #F89200 followed by the unit in #666666, and Html.fromHtml turns it into styled
        // text.
        String classifyCount="<font color='#F89200'>"+classify.getNum()+"</font><font color='#666666'>本</font>";
        holder.getTextView(R.id.item_book_classify_count_txt).setText(Html.fromHtml(classifyCount));
    }
}
