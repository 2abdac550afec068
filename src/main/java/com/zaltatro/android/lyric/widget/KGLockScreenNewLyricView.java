/*
 * Sets up the lock-screen lyric view on NewLyricView. Sliding is off, and the color and text size
 * come from prefs and resources. The view works out its own height from the paint's text height,
 * the row margin, the row count and a padding. setLanguage switches between 3 rows for plain
 * lyrics and 7 rows for bilingual lyrics, then setMaxRows resizes the layout params to fit. The
 * surface width falls back to the display width when it is unset.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DimenUtils;
import com.zaltatro.framework.lyric.data.language.LanguageType;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric2.render.util.TextMetrics;

public class KGLockScreenNewLyricView extends NewLyricView {
	public KGLockScreenNewLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFrontColor(getFrontColor());
		setCanSlide(false);
		setShadowColor(getResources().getColor(com.zaltatro.shiqu.R.color.share_lyric_selected_item_color));
		// The view uses a software layer on Honeycomb and later. Older versions skip this call.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
			ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);

		//两个歌词间隔
		setCellMargin(getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.kg_lock_screen_lyric_cell_margin));
		setTextSize(getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.kg_lock_screen_lyric_text_size));

		// This field and the row margin have to be set before setMaxRows, because setMaxRows reads
		// both to work out the height.
		translationRowScale = 1.0f;
		setCellRowMargin(10);

		/*上下额外增加3dp的padding*/
		verticalPadding = DimenUtils.dipToPx(getContext(), 3);

		/*强制为默认的3行*/
		setMaxRows(3);
		DebugLog.logInfo("KGLockScreenNewLyricView","getRowCount():"+getRowCount()+";getMaxRows():"+getMaxRows());
	}

	/**
	 * Nothing shown here assigns it, so it adds 0 to rowHeight in setMaxRows.
	 */
	private int extraLineSpacing;

	/*计算区域高度时在最大行数之外额外增加的行数*/
	private float translationRowScale;

	/*歌词区域上下额外的padding*/
	private int verticalPadding;

	/*锁屏歌词区域的高度和宽度*/
	float spaceHeight;
	int spaceWidth;

	/*获取当前的歌词主题色*/
	private int getFrontColor() {
		int defaultColor = 0xFFFDFF4F;
		int color = PlayerPrefs.getInstance().getLyricFrontColor();
		if (color == 0) {
			color = defaultColor;
		}
		return color;
	}

	/*设置歌词语言 （双语歌词新增一行）*/
	@Override
	public void setLanguage(LanguageType languageType) {
		/*原歌词 双语 区分处理*/
		switch (languageType) {
			// In bilingual mode the row margin drops to 0 and the extra-row scale becomes 2. For
			// example, with a text height of 40 and padding of 6: (7 + 2) × 40 + 6 = 366 px. This
			// branch keeps the verticalPadding that was set before.
			case Translation:
			case Transliteration:
				translationRowScale = 2.0f;
				setCellRowMargin(0);
				setMaxRows(7);
				break;
			default:
				// Plain lyrics go back to 3 rows with a margin of 10. For example: (3 + 1) × (40 +
				// 10) + 6 = 206 px.
				translationRowScale = 1.0f;
				setCellRowMargin(10);
				verticalPadding = DimenUtils.dipToPx(getContext(), 3);
				setMaxRows(3);
				break;
		}

		DebugLog.logInfo("KGLockScreenNewLyricView","锁屏歌词设置当前歌词模式:"+languageType.name());

		// The base class is called last, so it sees the row settings and the height that were just
		// applied.
		super.setLanguage(languageType);
	}

	@Override
	public void buildDrawingCache(boolean autoScale) {
		// Any failure is rethrown as an IllegalArgumentException whose message carries the
		// computed and measured sizes.
		try {
			super.buildDrawingCache(autoScale);
		} catch (Exception e) {
			throw new IllegalArgumentException("锁屏歌词空间高度:" + spaceHeight + " 锁屏歌词空间宽度:" + spaceWidth + " " + "getMeasuredHeight():" + getMeasuredHeight() + " " +
					"getMeasuredWidth()" + getMeasuredWidth() + " getHeight():" + getHeight() + " getWidth():" + getWidth());
		}
	}

	@Override
	public void setCellRowMargin(float cellRowMargin) {
		super.setCellRowMargin(cellRowMargin);
	}

	@Override
	public void setCellMargin(int cellMargin) {
		super.setCellMargin(cellMargin);
	}

	@Override
	public void setMaxRows(int maxRows) {
		super.setMaxRows(maxRows);
		DebugLog.logInfo("KGLockScreenNewLyricView","设置最大行数"+maxRows);
		// During the constructor the view may not have params yet. In that case params of
		// MATCH_PARENT by WRAP_CONTENT are made, and their height is then replaced with the
		// computed one.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		/*定义一个行的真实高度  行高+margin*/
		float rowHeight = TextMetrics.getTextHeight(getmPaint()) + extraLineSpacing + getCellRowMargin();
		/*当前根据行数和翻译歌词行数 配置显示区域高度*/
		spaceHeight = (getMaxRows() + translationRowScale) * rowHeight + verticalPadding;
		/*如果LayoutParams为空 重新创建*/
		if (null == layoutParams) {
			layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			DebugLog.logInfo("KGLockScreenNewLyricView","锁屏歌词控件重新设置LayoutParams");
		}
		//设置歌词区域高度
		layoutParams.height = (int) spaceHeight;
		setLayoutParams(layoutParams);
		DebugLog.logInfo("KGLockScreenNewLyricView","锁屏歌词空间高度"+spaceHeight);
	}

	@Override
	public int getSurWidth() {
		// A surface width of 0 means it was never set. The display width is stored instead, so
		// later calls return the cached value, for example 1080.
		if(mSurWidth == 0){
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			mSurWidth = point.x;
			DebugLog.logInfo("KGLockScreenNewLyricView","当前获取surWidth为0，修正后，获取surWidth:"+mSurWidth);
		}
		return mSurWidth;
	}

	@Override
	public void setSurWidth(int surWidth) {
		super.setSurWidth(surWidth);
		DebugLog.logInfo("KGLockScreenNewLyricView","设置当前surWidth:"+surWidth);
	}
}
