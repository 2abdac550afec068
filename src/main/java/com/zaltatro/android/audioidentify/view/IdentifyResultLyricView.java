/*
 * Lyric view that sets the inherited front and background colours, opaque white and white at 0x99
 * alpha, then calls initView.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.SlideLyricView;

/**
 * 识别结果卡片上的歌词：从匹配到的位置起随时间滚动
 */
public class IdentifyResultLyricView extends SlideLyricView {

	public IdentifyResultLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontColor = 0xFFFFFFFF;
		backgroundColor = 0x99FFFFFF;
		initView();
	}
}
