/*
 * Opens the recognition history screen or the more-results screen in one of two ways, chosen by
 * AudioIdentifySwitch. When the switch is enabled, a standalone Activity is started from the
 * fragment's Activity, with the arguments packed under the "audio_bundle" extra. Otherwise the
 * matching fragment is pushed through the caller's startFragment. The anim flag applies only to
 * the fragment path.
 */
package com.zaltatro.shiqu.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.audioidentify.AudioIdentifyHistoryFragment;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.audioidentify.MoreIdentifyFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.shiqu.AudioIdentifyHistoryActivity;
import com.zaltatro.shiqu.AudioIdentifyMoreActivity;

public class IdentifyNavigator {
    public static void openHistory(AbsFrameworkFragment fragment, Bundle args, boolean anim) {
        if (AudioIdentifySwitch.isEnabled()) {
            // fragment.getActivity() must be non-null here, because it becomes the context that
            // starts the Activity.
            startHistoryActivity(fragment.getActivity(), args);
        } else {
            fragment.startFragment(AudioIdentifyHistoryFragment.class, args, anim);
        }
    }

    public static void openMoreResults(AbsFrameworkFragment fragment, Bundle args, boolean anim) {
        if (AudioIdentifySwitch.isEnabled()) {
            startMoreActivity(fragment.getActivity(), args);
        } else {
            fragment.startFragment(MoreIdentifyFragment.class, args, anim);
        }
    }

    private static void startHistoryActivity(Context context, Bundle args) {
        Intent intent = new Intent();
        intent.setClass(context, AudioIdentifyHistoryActivity.class);
        intent.putExtra("audio_bundle", args);
        context.startActivity(intent);
    }

    private static void startMoreActivity(Context context, Bundle args) {
        Intent intent = new Intent();
        intent.setClass(context, AudioIdentifyMoreActivity.class);
        intent.putExtra("audio_bundle", args);
        context.startActivity(intent);
    }
}
