package com.zaltatro.android.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.utils.AppInfoUtils;

import com.zaltatro.shiqu.AudioIdentifyHistoryActivity;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The about screen opens from the history screen's title: six taps do nothing, the seventh opens
 * it; it shows its whole title bar and the app's version, and its rate row opens the app store; the "info" stroke drawn on it
 * opens the debug page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFromHistoryTest {

    @Test
    public void theSeventhTapOnTheHistoryTitleOpensAbout() {
        AudioIdentifyHistoryActivity history = Robolectric.setupActivity(AudioIdentifyHistoryActivity.class);
        View title = history.findViewById(R.id.common_title_bar_text);
        for (int i = 0; i < 6; i++) {
            title.performClick();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        title.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutFragment.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndRateOpensTheMarket() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.musicapp"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);

        AboutFragment about = Robolectric.setupActivity(AboutFragment.class);
        // the title bar's content keeps the bar's whole height: the status bar isn't translucent here
        shadowOf(Looper.getMainLooper()).idle();
        View bar = about.findViewById(R.id.common_title_bar);
        assertTrue(bar.getHeight() > 0);
        assertEquals(bar.getHeight(), about.findViewById(R.id.common_title_bar_btn_back).getHeight());
        assertEquals(bar.getHeight(), about.findViewById(R.id.common_title_bar_text).getHeight());
        String version = AppInfoUtils.getVersionName(about);
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains(version));
        about.findViewById(R.id.about_to_give_kugou_good_comment).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void theInfoStrokeDrawnOnAboutOpensTheDebugPage() throws Exception {
        AboutFragment about = Robolectric.setupActivity(AboutFragment.class);
        View overlay = about.findViewById(R.id.about_gesture);
        // a hand-drawn "Z" across the overlay, the stroke the gesture library names "info"
        float[][] corners = {{50, 30}, {250, 24}, {72, 108}, {268, 102}};
        long down = SystemClock.uptimeMillis(), t = down;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        for (int s = 0; s < 3; s++) {
            for (int i = 1; i <= 10; i++) {
                float f = i / 10f;
                overlay.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE,
                        corners[s][0] + (corners[s + 1][0] - corners[s][0]) * f,
                        corners[s][1] + (corners[s + 1][1] - corners[s][1]) * f, 0));
            }
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, corners[3][0], corners[3][1], 0));
        // the overlay fades the stroke out, then the work thread matches it and the page opens
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());
    }
}
