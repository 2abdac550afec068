package com.zaltatro.common.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class FadeTransformer implements MenuCard.PageTransformer {

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void transformPage(View view, float position) {
		// Width without padding, used for the slide offset.
		int pageWidth = view.getWidth() - view.getPaddingLeft()
				- view.getPaddingRight();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position > 1) { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);

		} else { // [-1,1]
			// Example: position ±0.5 gives alpha 0.5 and translationX of -0.5 × pageWidth;
			// position 0 gives alpha 1 and -pageWidth. The shift is leftward on both sides.
			view.setAlpha(Math.max(0, 1.0f - Math.abs(position)));
			float offsetRatio = Math.max(0, 1.0f - Math.abs(position));
			view.setTranslationX(-pageWidth * offsetRatio);
		}
	}

}
