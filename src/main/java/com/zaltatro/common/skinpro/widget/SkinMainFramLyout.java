package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.drawable.MainBackgroundDrawable;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * 支持换肤的上下框架(带抠图意义)
 * 
 */
public class SkinMainFramLyout extends FrameLayout implements SkinWidget {

	/**
	 * Stays 0 until the first onSizeChanged(), and every MainBackgroundDrawable built before then
	 * gets height 0.
	 */
	private int viewHeight = 0;
	private int cutupWidth;
	private int cutupHeight;
	private MainBackgroundDrawable cutupDrawable;
	private boolean needRefresh;

	public SkinMainFramLyout(Context paramContext) {
		this(paramContext, null);
	}

	public SkinMainFramLyout(Context paramContext,
			AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, 0);
	}

	public SkinMainFramLyout(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		TypedArray localTypedArray = paramContext.obtainStyledAttributes(
				paramAttributeSet, AppResources.Styleable.SkinMainFramLyout, paramInt, 0);
		this.cutupWidth = localTypedArray.getDimensionPixelSize(
				AppResources.Styleable.SkinMainFramLyout_cutup_width, 0);
		this.cutupHeight = localTypedArray.getDimensionPixelSize(
				AppResources.Styleable.SkinMainFramLyout_cutup_height, 0);
		localTypedArray.recycle();
	}

	@Override
	protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3,
			int paramInt4) {
		super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
		// Stored before the drawable is rebuilt, because the new drawable takes this height.
		this.viewHeight = paramInt2;
		// Skipped in the layout editor preview.
		if (!isInEditMode()) {
			updateCutupDrawable();
			if (needRefresh) {
				applyCutupBackground();
			}
		}
	}

	public void updateCutupDrawable() {
		int[] arrayOfInt = new int[2];
		int bar = AppInfoUtils.getSystemBarHeight(KGCommonApplication.getAppContext());
		// With no cutup size declared, the view's own window position is the offset. Only this
		// branch also installs the background.
		if ((this.cutupWidth == 0) && (this.cutupHeight == 0)) {
			getLocationInWindow(arrayOfInt);
			// Below API 19, a y at or past the bar height has it subtracted, e.g. 150 with a 50 px
			// bar gives 100. Smaller values are kept.
			if (AppInfoUtils.getSdkVersion() < 19 && arrayOfInt[1] >= bar) {
			    arrayOfInt[1] -= bar;
			}
			this.cutupDrawable = new MainBackgroundDrawable(arrayOfInt,
					this.viewHeight);
			setBackgroundDrawable(this.cutupDrawable);
		} else {
			arrayOfInt[0] = this.cutupWidth;
			// From API 19 the bar height is added, e.g. cutup 200 + bar 50 = 250.
			if (AppInfoUtils.getSdkVersion() >= 19) {
				arrayOfInt[1] = bar + this.cutupHeight;
			} else {
				arrayOfInt[1] = this.cutupHeight;
			}
			// Only built here. applyCutupBackground() installs it.
			this.cutupDrawable = new MainBackgroundDrawable(arrayOfInt,
					this.viewHeight);
			this.needRefresh = true;
		}
	}

	public void applyCutupBackground() {
		int[] arrayOfInt = new int[2];
		arrayOfInt[0] = this.cutupWidth;
		if (AppInfoUtils.getSdkVersion() >= 19) {
			arrayOfInt[1] = this.cutupHeight
					+ AppInfoUtils.getSystemBarHeight(getContext());
		} else {
			arrayOfInt[1] = this.cutupHeight;
		}
		clearBackground();
		// Reuses any drawable already built, so arrayOfInt matters only when none exists yet.
		if (this.cutupDrawable == null) {
			this.cutupDrawable = new MainBackgroundDrawable(arrayOfInt,
					this.viewHeight);
		}
		setBackgroundDrawable(this.cutupDrawable);
	}

	public void clearBackground() {
		setBackgroundDrawable(null);
	}

	/**
	 * Always adds the bar height whatever the SDK. The drawable is rebuilt but not installed.
	 */
	public void setCutupHeightBgDrawable(int paramInt) {
		this.cutupHeight = paramInt;
		int[] arrayOfInt = new int[2];
		arrayOfInt[0] = this.cutupWidth;
		arrayOfInt[1] = (AppInfoUtils.getSystemBarHeight(KGCommonApplication
				.getAppContext()) + paramInt);
		this.cutupDrawable = new MainBackgroundDrawable(arrayOfInt,
				this.viewHeight);
	}

	@Override
	public void updateSkin() {
		// A skin change rebuilds the cutout drawable and installs it when needed.
		updateCutupDrawable();
		if (needRefresh) {
			applyCutupBackground();
		}
	}

}
