/*
 * Home-screen shortcut entry for audio identification. If MediaActivity reports it is in front, it
 * launches the audio-identify fragment directly. Otherwise it starts SplashActivity with
 * ACTION_MAIN and the "toAudioIdentify" flag. It finishes either way.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.common.base.FragmentLauncher;

public class MHShortcutEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先尝试直接回退到MediaActivity
        boolean isHandled = tryOpenAudioIdentify();
        // 再尝试启动SplashActivity
        if (isHandled == false) {
            openAudioIdentifyShortcut(this);
            finish();
        }
    }

    /**
     * Static, so it needs only a Context; unlike the game-center shortcut, it passes no jumpData.
     */
    public static void openAudioIdentifyShortcut(Context context) {
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("toAudioIdentify", true);
            context.startActivity(intent);
        } catch (Exception e) {
            // Ignore.
        }
    }

    private boolean tryOpenAudioIdentify() {
        if (MediaActivity.isFrontVisible) {
            // Opens the fragment through FragmentLauncher rather than with an intent to
            // MediaActivity.
            FragmentLauncher.launchFragment(NewAudioIdentifyFragment.class, null, false, true, true);
            finish();
            return true;
        }
        return false;
    }
}
