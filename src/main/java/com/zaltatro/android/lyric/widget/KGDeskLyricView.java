/*
 * Sets up the desktop lyric line on top of the DeskLyricView base class. The text size comes from
 * PlayerPrefs, and the first saved value is seeded from a resource. The row margin comes from the
 * LyricView attributes. Redraws are posted so they reach the UI thread, and the content width is
 * based on the display width.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.zaltatro.common.R;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.lyric.DeskLyricView;

public class KGDeskLyricView extends DeskLyricView {

	private Context context;

	private TypedArray styledAttributes;

	public KGDeskLyricView(Context context) {
		this(context, null);
	}

	public KGDeskLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGDeskLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The field must be set before loadDefaultTextSize runs on the next line, because that
		// method reads resources through it.
		this.context = context;
		styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		textSize = loadDefaultTextSize();
		// The row margin falls back to 3 px when the attribute is unset. The array is recycled
		// right after, so nothing may read it later.
		rowMargin = styledAttributes.getDimensionPixelSize(R.styleable.LyricView_rowMargin, 3);
		styledAttributes.recycle();
		initView();
		getPen().setShadowLayer(0.2F, 1.0F, -1.0F, Color.BLACK);
	}

	@Override
	protected float getPaintOffset(Paint paint) {
		return 0;
	}

	// 未保存过字号时，使用资源中的默认字号
	private float loadDefaultTextSize() {
		float default_size = context.getResources().getIntArray(R.array.minilyr_text_size_default_value)[0];
		if (PlayerPrefs.getInstance().getDesktopLyricTextSize(0f) == 0f) {
			PlayerPrefs.getInstance().setDesktopLyricTextSize(default_size);
		}
		return PlayerPrefs.getInstance().getDesktopLyricTextSize(0f);
	}

	@Override
	public synchronized void refresh() {
		// postInvalidate queues a redraw on the UI thread, so any thread may call refresh.
		postInvalidate();
	}
	

	@Override
	public float getContentWidth() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The content width is the display width less 100 px, so 1080 becomes 980. If there is no
		// WindowManager or display, the width from AppInfoUtils is used with nothing taken off.
		if(windowManager != null && windowManager.getDefaultDisplay()!= null){
			return windowManager.getDefaultDisplay().getWidth()-100;
		}else {
			return AppInfoUtils.getScreenSize(getContext())[0];
		}
	}
}
