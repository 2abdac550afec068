package com.zaltatro.glide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The Glide configuration the manifest names is applied when Glide starts: an image request is
 * kept under the app's own tag id, so the view's plain tag stays free for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void manifestModuleKeepsRequestsUnderTheAppsTagId() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        Glide.with(app).load(new File(app.getCacheDir(), "cover.jpg")).into(view);
        assertNotNull((Request) view.getTag(R.id.glide_tag_id));
        assertNull(view.getTag());
    }
}
