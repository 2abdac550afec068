/*
 * Sets up a mini lyric strip for the lock screen on top of DeskLyricView. Its colors come from the
 * LyricView attributes. The text size and row margin are converted from 17 dp and 8 dp.
 * Highlighting and the shadow are turned off, and the default message is a single space. Like the
 * other mini strip, it is positioned by its RelativeLayout bottom margin and sized from the
 * display width less two margins.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.android.R;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.lyric.DeskLyricView;

public class KGLockScreenMiniLyric extends DeskLyricView {

	private TypedArray styledAttributes;

	public KGLockScreenMiniLyric(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGLockScreenMiniLyric(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		// The text size and row margin are in pixels. At density 2, 17 dp becomes 34 px and 8 dp
		// becomes 16 px.
		this.textSize = AppInfoUtils.dipToPx(context, 17F);
		this.rowMargin = AppInfoUtils.dipToPx(context, 8F);

		initView();
		setHightLight(false);
		getPen().setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		// The pen takes the background color. This reads the TypedArray again, so recycle has to
		// stay after this line.
		getPen().setColor(getBackgroundColor());

		// The default message is a single space, so there is still a message to draw when no lyric
		// is loaded.
		setDefaultMsg(" ");
		styledAttributes.recycle();
	}

	@Override
	protected float getPaintOffset(Paint paint) {
		return 0;
	}

	/**
	 * The lyricFrontColor attribute of LyricView. The literal is used when the attribute is absent
	 * or the array is null.
	 */
	private int getFrontColor() {
		if (styledAttributes != null)
			return styledAttributes.getColor(R.styleable.LyricView_lyricFrontColor, 0xFFFDFF4F);
		return 0xFFFDFF4F;
	}

	/**
	 * The lyricBackgroundColor attribute. The default is used when the attribute is absent or the
	 * array is null.
	 */
	private int getBackgroundColor() {
		if (styledAttributes != null)
			return styledAttributes.getColor(R.styleable.LyricView_lyricBackgroundColor, 0xCCFFFFFF);
		return 0xCCFFFFFF;
	}

	public int getScrollHeight() {
		// This needs RelativeLayout params from the parent. The scroll height is the bottom
		// margin.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		return layoutParams.bottomMargin;
	}

	public void setScrollHeight(int scrollHeight) {
		// The margin is written back and a layout pass is requested, so the strip moves up or down
		// within its RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.bottomMargin = scrollHeight;
		setLayoutParams(layoutParams);
		requestLayout();
	}

	@Override
	public float getContentWidth() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1080 px display with 40 px margins on each side gives a width of 1000.
		int width = windowManager.getDefaultDisplay().getWidth();
		int leftDelta = getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.player_mini_lyric_margin_left);
		int rightDelta = getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.player_mini_lyric_margin_right);
		return width - rightDelta - leftDelta;
	}
}
