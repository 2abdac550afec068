/*
 * Checks that setupView's alpha factor applies to a focusable SkinBaseImageButton only while it is
 * pressed.
 */
package com.zaltatro.common.widget;

import static org.junit.Assert.assertEquals;

import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinBaseImageButtonTest {

    /** A focusable button looks normal until it is pressed. */
    @Test
    public void focusableButtonDimsOnlyWhenPressed() {
        SkinBaseImageButton button = new SkinBaseImageButton(RuntimeEnvironment.getApplication());
        button.setFocusable(true);
        // 0.3 is the alpha factor used when pressed.
        button.setupView(R.drawable.audio_list_item_menu_bg, 0.3f, R.color.skin_title, null);
        assertEquals(255, button.getDrawable().getAlpha());
        button.setPressed(true);
        // 0.3 times 255 is 76.5, which ends up as 76.
        assertEquals(76, button.getDrawable().getAlpha());
    }
}
