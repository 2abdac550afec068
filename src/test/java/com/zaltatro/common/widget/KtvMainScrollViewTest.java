/*
 * Checks that KtvMainScrollView applies a drag that reaches it only through onInterceptTouchEvent.
 * A 500 px high view with a 2000 px child is scrolled to 600. It is then given a down and an up 40
 * px apart, and computeScroll is run.
 */
package com.zaltatro.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KtvMainScrollViewTest {

    /** A 40 px drag up that a child kept, lifted while scrolled to 600, scrolls on by 40. */
    @Test
    public void dragLiftedPartwayDownScrollsByTheDrag() {
        Application app = RuntimeEnvironment.getApplication();
        KtvMainScrollView view = new KtvMainScrollView(app);
        View child = new View(app);
        // A 2000 px child in a 500 px view allows scrolling up to 1500, so 640 is within range.
        child.setMinimumHeight(2000);
        view.addView(child);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 500);
        view.scrollTo(0, 600);
        // The down is at y 300 and the up at y 260, so the finger moves 40 px up.
        view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        view.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 260, 0));
        // The scroll is applied here, and not by the touch calls themselves.
        view.computeScroll();
        // The scroll goes from 600 by 40 to 640.
        assertEquals(640, view.getScrollY());
    }
}
