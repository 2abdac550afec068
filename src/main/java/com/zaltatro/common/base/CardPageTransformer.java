package com.zaltatro.common.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class CardPageTransformer implements MenuCard.PageTransformer {
	
	private static float minSlideScale = 0.9f;
	private static float minScale = 0.7f;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position > 1) { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		} else { // [-1,1]
			view.setAlpha(1);

			//控制滑动
			float scaleX = Math.max(minSlideScale, 1 - Math.abs(position * (1 - minSlideScale))) ;
			// Pages are pulled toward the centre. At position -0.5, scaleX is 0.95 and the shift
			// is +5% of width. At ±1 it is 0.9 and 10%. Size shrinks to 0.85 at ±0.5 and 0.7 at
			// ±1.
			if (position <= 0){
				view.setTranslationX(pageWidth * (1 - scaleX));
			}else{
				view.setTranslationX(-pageWidth * (1 - scaleX));
			}
			
			
			//控制大小
			float scale = Math.max(minScale, 1 - Math.abs(position * (1 - minScale))) ;
			view.setScaleX(scale);
			view.setScaleY(scale);
			
		}
	}

}
