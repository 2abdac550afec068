package com.zaltatro.android.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
 * it; it shows the app's version and its rate row opens the app store.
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
        String version = AppInfoUtils.getVersionName(about);
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains(version));
        about.findViewById(R.id.about_to_give_kugou_good_comment).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
    }
}
