/*
 * Writes a small PNG into the app cache and asks the loader for the same url twice, with the
 * loader's private executor cut down to one worker. The test waits for both tasks to finish, then
 * drains the main looper so that anything the tasks posted there runs, and checks the first
 * callback received the url.
 */
package com.zaltatro.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

    /** Two quick requests for one url: the first caller still gets the image. */
    @Test
    public void firstCallbackGetsImageWhenSameUrlIsRequestedTwice() throws Exception {
        // A 4 by 4 blank image is enough, because the loader is only required to decode something
        // from the local path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", file);
        AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication());
        // One worker, so the second task runs after the first, as when the pool is busy.
        Field field = AsyncImageLoader.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(loader);
        // The core size is lowered first because ThreadPoolExecutor rejects a maximum smaller than
        // the current core size.
        executor.setCorePoolSize(1);
        executor.setMaximumPoolSize(1);

        final List<String> first = new ArrayList<String>();
        String url = "http://img.example/cover.png";
        loader.loadImage(url, file.getPath(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                first.add(imageUrl);
            }
        });
        loader.loadImage(url, file.getPath(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
            }
        });
        // The test polls for up to ten seconds; the completed count reaches 2 only when both load
        // tasks have finished.
        long end = System.currentTimeMillis() + 10000;
        while (executor.getCompletedTaskCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, executor.getCompletedTaskCount());
        // The callbacks are checked only after this idle, which runs whatever the finished tasks
        // queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("first callback not called", first.contains(url));
    }
}
