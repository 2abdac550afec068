/*
 * Opens a fragment class inside the host activity, started from the application context with the
 * fragment name, its arguments and an animation flag.
 */
package com.zaltatro.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.common.app.KGCommonApplication;

public class FragmentLauncher {

    public static void launchFragment(final Class<? extends Fragment> fragment, final Bundle data,
                                      boolean enableAnim, boolean replaceMode, boolean clearTop) {
        final Context ctx = KGCommonApplication.getAppContext();
        Intent intent = new Intent();
        intent.setClassName(ctx, "com.zaltatro.android.app.MediaActivity");
        intent.putExtra("fragment_class", fragment.getName());
        intent.setAction("fragment_act");
        intent.putExtra("fragment_bundle", data);
        intent.putExtra("enable_anim", enableAnim);
        // NEW_TASK is needed when starting an activity from a non-activity context;
        // REORDER_TO_FRONT brings an existing host instance forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(intent);
    }
}
