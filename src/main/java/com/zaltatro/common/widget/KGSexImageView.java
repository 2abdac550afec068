/*
 * Shows a gender icon: 0 shows the woman image and 1 shows the man image, each making the view
 * visible. 2, or any other value, hides the view with GONE, so it takes no layout space.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;

/**
 * 性别设置ImageView 里面根据性别改变图片，有性别时显示图片, 无性别时隐藏控件
 */
public class KGSexImageView extends ImageView {

	public static final int UNKNOW = 2;
	public static final int MAN = 1;     // 1 男
	public static final int WOMAN = 0;   // 0 女

	public KGSexImageView(Context context) {
		super(context);
	}

	public KGSexImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGSexImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param sex  0(女) 1(男) 2(没有)
	 */
	public void setSex(int sex) {
		// Example: setSex(5) lands in default and hides the view, just like UNKNOW.
		switch (sex) {
			case WOMAN:
				setImageResource(AppResources.DrawableIds.kg_other_userinfo_woman);
				setVisibility(VISIBLE);
				break;
			case MAN:
				setImageResource(AppResources.DrawableIds.kg_other_userinfo_man);
				setVisibility(VISIBLE);
				break;
			case UNKNOW:
				setVisibility(GONE);
				break;
			default:
				setVisibility(GONE);
				break;
		}
	}

}
