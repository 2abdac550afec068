/*
 * Checks CacheCleaner.trimCache on a folder of three empty files whose modification times are a
 * minute apart. With a limit of one file, only the newest name is left.
 */
package com.zaltatro.framework.common.utils;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

    /** With no song playing, trimming a cache folder to one file keeps only the newest. */
    @Test
    public void cacheIsTrimmedWhileNothingPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "trim_cache");
        dir.mkdirs();
        String[] names = {"a.error", "b.error", "c.error"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            file.createNewFile();
            // Times rise by 60000 ms for each file, so c.error is the newest.
            file.setLastModified(1000000000000L + i * 60000L);
        }

        // 1 is the number of files to keep.
        CacheCleaner.trimCache(context, dir.getAbsolutePath(), 1);

        String[] left = dir.list();
        // File.list gives names in no set order, so they are sorted before the comparison.
        Arrays.sort(left);
        assertArrayEquals(new String[] {"c.error"}, left);
    }
}
