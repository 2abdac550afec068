package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ViewPager. Its page listener type `e` adds selectPage (position, and whether the
 * selection was smooth) to the support listener's callbacks.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public interface e {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void selectPage(int position, boolean smoothScroll);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
