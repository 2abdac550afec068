/*
 * Gives a frame layout a MainBackgroundDrawable placed by a cutout offset and sized by the view
 * height recorded in onSizeChanged. When neither cutup attribute is set, the offset is the view's
 * own position in the window and the background goes in at once. Otherwise the offset comes from
 * the attributes, plus the system bar height on KitKat and later. In that case needRefresh makes
 * onSizeChanged and updateSkin install the drawable through applyCutupBackground.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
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

	private int viewHeight = 0;
	private int cutupWidth;
	private int cutupHeight;
	private MainBackgroundDrawable cutupDrawable;
	private boolean needRefresh;

	public SkinMainFramLyout(Context context) {
		this(context, null);
	}

	public SkinMainFramLyout(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkinMainFramLyout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, AppResources.Styleable.SkinMainFramLyout, defStyle, 0);
		this.cutupWidth = typedArray.getDimensionPixelSize(
				AppResources.Styleable.SkinMainFramLyout_cutup_width, 0);
		this.cutupHeight = typedArray.getDimensionPixelSize(
				AppResources.Styleable.SkinMainFramLyout_cutup_height, 0);
		typedArray.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewHeight = h;
		if (!isInEditMode()) {
			updateCutupDrawable();
			if (needRefresh) {
				applyCutupBackground();
			}
		}
	}

	public void updateCutupDrawable() {
		int[] location = new int[2];
		int bar = AppInfoUtils.getSystemBarHeight(KGCommonApplication.getAppContext());
		// Both attributes are zero, so the view's own window position is used. Below KitKat the
		// bar height is subtracted only when y is at least that height: y 100 with a 25 px bar
		// gives 75, but y 10 stays 10.
		if ((this.cutupWidth == 0) && (this.cutupHeight == 0)) {
			getLocationInWindow(location);
			if (AppInfoUtils.getSdkVersion() < Build.VERSION_CODES.KITKAT && location[1] >= bar) {
			    location[1] -= bar;
			}
			this.cutupDrawable = new MainBackgroundDrawable(location,
					this.viewHeight);
			setBackgroundDrawable(this.cutupDrawable);
		} else {
			// Attribute offsets path. With cutup_width 0, cutup_height 48 and a 25 px bar on
			// KitKat or later, location becomes {0, 73}. This path only builds the drawable and
			// leaves installing it to applyCutupBackground.
			location[0] = this.cutupWidth;
			if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
				location[1] = bar + this.cutupHeight;
			} else {
				location[1] = this.cutupHeight;
			}
			this.cutupDrawable = new MainBackgroundDrawable(location,
					this.viewHeight);
			this.needRefresh = true;
		}
	}

	public void applyCutupBackground() {
		int[] location = new int[2];
		location[0] = this.cutupWidth;
		if (AppInfoUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
			location[1] = this.cutupHeight
					+ AppInfoUtils.getSystemBarHeight(getContext());
		} else {
			location[1] = this.cutupHeight;
		}
		clearBackground();
		// Reuses any drawable already built, so location matters only when none exists yet.
		if (this.cutupDrawable == null) {
			this.cutupDrawable = new MainBackgroundDrawable(location,
					this.viewHeight);
		}
		setBackgroundDrawable(this.cutupDrawable);
	}

	public void clearBackground() {
		setBackgroundDrawable(null);
	}

	/**
	 * Stores the new height and rebuilds the drawable with the bar height added at every SDK
	 * level. It does not install the drawable, so the change shows after the next
	 * applyCutupBackground.
	 */
	public void setCutupHeightBgDrawable(int height) {
		this.cutupHeight = height;
		int[] location = new int[2];
		location[0] = this.cutupWidth;
		location[1] = (AppInfoUtils.getSystemBarHeight(KGCommonApplication
				.getAppContext()) + height);
		this.cutupDrawable = new MainBackgroundDrawable(location,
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
