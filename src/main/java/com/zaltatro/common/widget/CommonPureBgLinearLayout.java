/*
 * Draws the skin's main background bitmap across the top of a linear layout, under its children.
 * For deep skins the bitmap is hidden by drawing it with zero alpha. updateSkin refreshes the
 * alpha flag and the bitmap, then redraws. onDraw scales the bitmap into a rectangle whose height
 * is built from navigation, player bar and tool dimensions.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.DebugLog;

public class CommonPureBgLinearLayout extends LinearLayout implements SkinWidget{

	private static final String TAG = "CommonPureBgLinearLayout";
	/**
	 * True for non-deep skins. It starts false, so until the first updateSkin the bitmap is drawn
	 * fully transparent.
	 */
	private boolean mTranslate;
	private Paint mPaint;
	private Bitmap mBitmap;
	private boolean mUseDefault;
	
	public CommonPureBgLinearLayout(Context context) {
		this(context, null);
	}

	public CommonPureBgLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonPureBgLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// LinearLayout skips onDraw by default, so without this call the bitmap is never painted.
		setWillNotDraw(false);
		updateResource();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mBitmap != null){
			RectF rect = measureRect();
			canvas.drawBitmap(mBitmap, null, rect, mPaint);
			DebugLog.logInfo(TAG, "draw rect:"+rect);
		}
	}

	@Override
	public void updateSkin() {
		mTranslate = !SkinSettings.isDeepSkin();
		updateResource();
		invalidate();
	}

	private void updateResource(){
		if(mPaint == null){
			mPaint = new Paint();
		}
		mPaint.setAlpha(mTranslate ? 0xff : 0);
		// A skin-provided BitmapDrawable takes priority. Any other result falls back to the app's
		// own skin_main_bg resource, and if neither is a bitmap the previous mBitmap is kept.
		Drawable drawable = SkinManager.getInstance().getDrawable("skin_main_bg", Color.TRANSPARENT);
		BitmapDrawable bmd = null;
		if(drawable instanceof BitmapDrawable){
			bmd = (BitmapDrawable)drawable;
		}
		mUseDefault = (bmd == null);
		if(mUseDefault){
			drawable = getContext().getResources().getDrawable(AppResources.DrawableIds.skin_main_bg);
			if(drawable instanceof BitmapDrawable){
				bmd = (BitmapDrawable)drawable;
			}
		}
		
		if(bmd != null){
			mBitmap = bmd.getBitmap();
		}
	}
	
	private RectF measureRect(){
		// With an entry height of 100, item 50, bar 60 and tools 40 px, the full height is 100 + 4
		// * 50 + 60 + 40 = 400. The fallback bitmap gets only 2 * 50 + 40 = 140.
		final int height_max = getResources().getDimensionPixelOffset(AppResources.DimenIds.kg_navigation_net_entry_height)
		+ getResources().getDimensionPixelSize(AppResources.DimenIds.kg_navigation_net_entry_item_height) * 4
		+ getResources().getDimensionPixelSize(AppResources.DimenIds.kg_playing_bar_height)
		+ getResources().getDimensionPixelOffset(AppResources.DimenIds.tools_item_height);
		RectF rect = new RectF(0, 0, getWidth(), height_max);
		
		if(mUseDefault){
			rect.bottom = getResources().getDimensionPixelSize(AppResources.DimenIds.kg_navigation_net_entry_item_height)*2
				+ getResources().getDimensionPixelOffset(AppResources.DimenIds.tools_item_height);
		}
		
		return rect;
	}

}
