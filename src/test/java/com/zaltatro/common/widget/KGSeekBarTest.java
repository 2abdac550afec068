/*
 * Checks KGSeekBar's touch handling at its climax point. It lays out a 300 by 40 bar, places the
 * point at half its length and counts listener calls in a shared array. A down and up at the
 * point's own x must give one point click and one matching start and stop of tracking.
 */
package com.zaltatro.common.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KGSeekBarTest {

    /** A tap on the climax point is reported as a click, and the seek the tap started still ends. */
    @Test
    public void tapOnClimaxPointEndsTracking() {
        KGSeekBar bar = new KGSeekBar(RuntimeEnvironment.getApplication());
        // The bar needs a measured and laid-out size before the climax point's position can come
        // from its width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 300, 40);
        // At 0.5 of a 300 px bar the point lies near the middle. The test reads its left margin
        // back instead of working it out here.
        bar.setClimaxPointPosPercentage(0.5f);
        // Index 0 counts tracking starts, index 1 counts tracking stops, and index 2 counts point
        // clicks.
        final int[] counts = new int[3];
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { counts[0]++; }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { counts[1]++; }
        });
        bar.setAudioClimaxPointClickListener(new KGSeekBar.onAudioClimaxPointClickListener() {
            @Override public void onPointClick(boolean clickPointByDrag) { counts[2]++; }
            @Override public void hideGuide() { }
        });
        int x = bar.getClimaxPointLeftMargin();
        // The down and the up are at the same spot and 50 ms apart, with no move between them, so
        // they form a tap and not a drag.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 20, 0));
        assertEquals(1, counts[2]);
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
    }
}
