package com.zaltatro.common.skinpro.skinmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.common.skinpro.SkinDemoActivity;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.shiqu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The skin job from the program's start: the application brings the skin manager up with the
 * default skin, a skin package (built here with aapt, as a skin is built) recolours the skin
 * views of a shown screen, and a package that can't be loaded brings the default skin back.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void skinPackageRecoloursViewsAndBrokenPackageFallsBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the start's own load of the saved (default) skin
        waitForSkin("defalut_skin");
        SkinDemoActivity screen = Robolectric.setupActivity(SkinDemoActivity.class);
        TextView title = (TextView) screen.findViewById(R.id.title_view);
        int defaultTitle = app.getResources().getColor(R.color.skin_title);
        assertEquals(defaultTitle, ((ColorDrawable) title.getBackground()).getColor());

        File red = skinPackage("red.ks", 0xFFCC0000);
        SkinSettings.saveSkinPath(red.getAbsolutePath());
        SkinManager.getInstance().prepare();
        waitForSkin(red.getAbsolutePath());
        assertEquals(0xFFCC0000, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(0xFFCC0000, SkinManager.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.TITLE));

        File broken = tmp.newFile("broken.ks");
        Files.write(broken.toPath(), "not a skin".getBytes(StandardCharsets.UTF_8));
        SkinSettings.saveSkinPath(broken.getAbsolutePath());
        SkinManager.getInstance().prepare();
        // it holds no resources, so every colour is the app's own again
        waitForSkin(broken.getAbsolutePath());
        assertEquals(defaultTitle, ((ColorDrawable) title.getBackground()).getColor());
    }

    /** Lets the loader thread finish and the skin-changed broadcast reach the screens. */
    private static void waitForSkin(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!name.equals(SkinManager.getInstance().getSkinName()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, SkinManager.getInstance().getSkinName());
    }

    /** A skin package: resources of package com.zaltatro.android.skin giving skin_title a colour. */
    private File skinPackage(String name, int color) throws Exception {
        File dir = tmp.newFolder();
        File values = new File(dir, "res/values");
        assertTrue(values.mkdirs());
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + SkinManager.SKIN_PACKAGE + "\" />");
        write(new File(values, "colors.xml"), "<resources><color name=\"skin_title\">"
                + String.format("#%08X", color) + "</color></resources>");
        File out = new File(tmp.getRoot(), name);
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-S", new File(dir, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", out.getPath()).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
