/*
 * Checks the drawing order of BlurringLinearLayout. A child records its own onDraw, and a Canvas
 * subclass records drawBitmap with source and destination rects as "blur" and drawColor as
 * "overlay". One draw of the laid-out layout must list them as blur, then overlay, then child.
 */
package com.zaltatro.common.widget.blur;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlurringLinearLayoutTest {

    /** The blur and its overlay are painted under the layout's children, not over them. */
    @Test
    public void childrenArePaintedOverTheBlur() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> order = new ArrayList<String>();
        BlurringLinearLayout layout = new BlurringLinearLayout(context);
        // The child records only its own drawing and paints nothing.
        layout.addView(new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                order.add("child");
            }
        }, new LinearLayout.LayoutParams(50, 50));
        View behind = new View(context);
        // The blurred view is given a 100 by 100 layout so there is an area to capture behind the
        // layout.
        behind.layout(0, 0, 100, 100);
        layout.setBlurredView(behind);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);

        // Only these two Canvas methods are overridden, so other drawing calls leave no entry in
        // the order list.
        layout.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                order.add("blur");
            }

            @Override
            public void drawColor(int color) {
                order.add("overlay");
            }
        });

        assertEquals(Arrays.asList("blur", "overlay", "child"), order);
    }
}
