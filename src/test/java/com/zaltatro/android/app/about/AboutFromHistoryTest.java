package com.zaltatro.android.app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shiqu.AudioIdentifyHistoryActivity;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The about screen opens from the history screen's title: six taps do nothing, the seventh opens
 * it.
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
}
