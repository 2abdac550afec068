/*
 * Configures Glide globally: a 250 MB disk LRU cache in a ".glide" folder under the app's storage
 * directory, and an app resource id for the view tag Glide uses. No extra components are
 * registered.
 */
package com.zaltatro.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.constant.StoragePaths;

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 250 = 262,144,000 bytes.
        int diskCacheSizeBytes = 1024 * 1024 * 250;
        builder.setDiskCache(new DiskLruCacheFactory(StoragePaths.KgShiquDir, ".glide", diskCacheSizeBytes));
        // Glide keeps its request on the view under this tag id, so the app's own setTag calls
        // don't collide with it. The id has to be set before any target is used, which is why it
        // is set here.
        ViewTarget.setTagId(AppResources.IdRes.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
