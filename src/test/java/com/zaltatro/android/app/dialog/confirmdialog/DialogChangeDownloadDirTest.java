package com.zaltatro.android.app.dialog.confirmdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download-dir dialog, as the file manager opens it when the download folder fails: it offers
 * the new folder, and "一键设置" makes it the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogChangeDownloadDirTest {

    @Test
    public void okMakesTheOfferedFolderTheDownloadFolder() {
        DialogChangeDownloadDir.showDlg("/sdcard/kgmusic/newdown/");
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogChangeDownloadDir.class.getName(), shown.getComponent().getClassName());

        DialogChangeDownloadDir dialog = Robolectric.buildActivity(DialogChangeDownloadDir.class, shown).setup().get();
        dialog.findViewById(R.id.common_dialog_btn_ok).performClick();
        assertEquals("/sdcard/kgmusic/newdown/", PlayerPrefs.getInstance().getDownloadedFolder());
        assertTrue(dialog.isFinishing());
    }
}
