/*
 * Sets up the full-screen lyric view. The colors come from PlayerPrefs when set, or else from
 * attributes or literals. The view uses a text size of 20 and a row margin of 3. Both side
 * paddings share one dimension resource. The row count and translation mode come from attributes
 * before the TypedArray is recycled and initView builds the view.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.android.R;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.framework.lyric.FullScreenLyricView;

public class KGFullScreenLyricView extends FullScreenLyricView {

	private TypedArray styledAttributes;

	private Context context;

	public KGFullScreenLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGFullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		textSize = 20;
		rowMargin = 3;
		// Left and right padding get the same pixel size, so the text is indented evenly on both
		// sides.
		leftPadding = rightPadding = context.getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.lyric_padding_width);
		// lyricRowSize keeps the row count inherited from the superclass when the attribute is unset.
		lyricRowSize = styledAttributes.getInteger(R.styleable.LyricView_lyricRowSize, lyricRowSize);
		// translationMode selects the translation mode, defaulting to 1.
		translationMode = styledAttributes.getInteger(R.styleable.LyricView_translationMode, 1);
		// The array is recycled before initView. Neither color method is called after this point,
		// so nothing reads it afterward.
		styledAttributes.recycle();
		initView();
	}

	/**
	 * A preference color of 0 counts as "unset" and falls back to the attribute or to the literal.
	 * For this reason a stored value of exactly 0 can never be used as the color.
	 */
	private int getFrontColor() {
		int defaultColor = 0xFF4A8ABF;
		if (styledAttributes != null)
			defaultColor = styledAttributes.getColor(R.styleable.LyricView_lyricFrontColor, 0xFF4A8ABF);

		int color = PlayerPrefs.getInstance().getLyricFrontColor();
		if (color == 0) {
			color = defaultColor;
		}
		return color;
	}

	/**
	 * Unlike the front color, the fallback ignores the attributes and uses only the literal.
	 */
	private int getBackgroundColor() {
		int defaultColor = 0xFFD6D6D6;

		int color = PlayerPrefs.getInstance().getLyricBackgroundColor();
		if (color == 0) {
			color = defaultColor;
		}
		return color;
	}
}
