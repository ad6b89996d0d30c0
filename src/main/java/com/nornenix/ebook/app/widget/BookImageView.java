/*
 * Keeps an image's height at width times ratio, with a default of 1.28 that an XML attribute can
 * override. When exactly one side is given as EXACTLY, the other side is computed and both specs
 * become exact before the superclass measures.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;

public class BookImageView extends ImageView {
	private float ratio = 1.28f;
	
	public BookImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		// 取出自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BookImageView);
		ratio = a.getFloat(R.styleable.BookImageView_ratio, ratio);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int sizeW = MeasureSpec.getSize(widthMeasureSpec);

		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int sizeH = MeasureSpec.getSize(heightMeasureSpec);

		// Width is known: for example 100 px at ratio 1.28 gives (int)(128 + 0.5) = 128 px height.
		if (modeW == MeasureSpec.EXACTLY && modeH != MeasureSpec.EXACTLY
				&& ratio != 0) { // 宽度确定、高度不确定的情况下
			modeW = MeasureSpec.EXACTLY;
			sizeH = (int) ((sizeW * ratio) + 0.5f);
			modeH = MeasureSpec.EXACTLY;

			widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeW, modeW);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeH, modeH);
		} else if (modeW != MeasureSpec.EXACTLY && modeH == MeasureSpec.EXACTLY // 高度确定，宽度不确定下
				& ratio != 0) {
			// Height is known: for example 256 px / 1.28 gives a width of 200 px.
			modeW = MeasureSpec.EXACTLY;
			sizeW = (int) ((sizeH / ratio) + 0.5f);
			modeH = MeasureSpec.EXACTLY;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeW, modeW);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeH, modeH);
		}

		// If both sides or neither side is exact, the specs pass through unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * No relayout is requested here, so the new ratio applies at the next measure pass.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

}
