/*
 * Checks the share dialog activity end to end, driving it through a Robolectric activity built
 * from an intent that carries the text and a picture path. The first test saves a Sina token,
 * writes a PNG for the picture, then clicks send. It reads the post back from ShareHandlers, the
 * list the StubServer records posts into. The second test gives text longer than the limit and
 * checks only the text field and its counter.
 */
package com.zaltatro.common.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.useraccount.SinaTokenStore;
import com.zaltatro.common.useraccount.auth.AccessToken;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import stubserver.share.ShareHandlers;

/**
 * The share dialog activity opens with its text and picture; send shows the sending note and posts
 * the text with the stored token to the Weibo stand-in, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonShareDialogActivityTest {

    @Test
    public void opensWithTextAndPicture_sendPostsAndCloses() throws Exception {
        // StubServer is obtained before anything is sent, so the handlers are there to record the
        // post that follows.
        StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        AccessToken token = new AccessToken();
        token.setAccessToken("weibo-token");
        // The activity needs a saved token to post with, and this value is what the post's
        // access_token field is checked against.
        SinaTokenStore.save(app, token, "10001");
        File picture = new File(app.getFilesDir(), "share.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 40 by 40 PNG is written so that the image view has a picture it can decode and
        // show.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the activity is built, so the file is complete by the time
        // it is read.
        out.close();

        Intent intent = new Intent(app, CommonShareDialogActivity.class)
                .putExtra("text", "分享一首歌").putExtra("filePath", picture.getPath());
        CommonShareDialogActivity page = Robolectric.buildActivity(CommonShareDialogActivity.class, intent).setup().get();
        assertEquals("分享一首歌", ((EditText) page.findViewById(R.id.share_text_content)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.share_img_id)).getDrawable());

        // Taking the count first picks out this test's post by index, even if earlier posts are
        // already in the shared list.
        int before = ShareHandlers.posts.size();
        page.findViewById(R.id.comm_share_title_bar_btn_go).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.sending_toast_id).getVisibility());
        // The post and the close are checked only after the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享一首歌", ShareHandlers.posts.get(before).get("status"));
        assertEquals("weibo-token", ShareHandlers.posts.get(before).get("access_token"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void opensWithTextOverTheLimit_showsItCutTo140() {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder();
        // The first 140 characters are one character and the last 10 another. A cut that kept the
        // wrong end would then fail the comparison.
        for (int i = 0; i < 150; i++) {
            text.append(i < 140 ? '歌' : '曲');
        }
        // The path names a directory and not a picture, because this test checks only the text.
        Intent intent = new Intent(app, CommonShareDialogActivity.class)
                .putExtra("text", text.toString()).putExtra("filePath", "/");
        CommonShareDialogActivity page = Robolectric.buildActivity(CommonShareDialogActivity.class, intent).setup().get();
        assertEquals(text.substring(0, 140), ((EditText) page.findViewById(R.id.share_text_content)).getText().toString());
        // With the field holding exactly 140 characters, the counter reads 0字.
        assertEquals("0字", ((TextView) page.findViewById(R.id.share_text_number)).getText().toString());
    }
}
