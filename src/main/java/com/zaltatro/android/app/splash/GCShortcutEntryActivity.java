/*
 * Entry point for a home-screen shortcut to the game center. If MediaActivity reports it is in
 * front, it goes straight there with the "toGameCenter" flag and the shortcut's "jumpData".
 * Otherwise it starts SplashActivity with ACTION_MAIN and the same extras. It finishes either way.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.MediaActivity;

/**
 * 从桌面快捷方式打开游戏中心的中转页面
 */
public class GCShortcutEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先尝试直接回退到MediaActivity
        boolean isHandled = tryOpenMediaActivity();
        // 再尝试启动SplashActivity
        if (isHandled == false) {
            openSplashFromShortcut(this);
            finish();
        }
    }

    public void openSplashFromShortcut(Context context) {
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("toGameCenter", true);
            // jumpData is copied unchanged and is null when the shortcut supplied none.
            intent.putExtra("jumpData", getIntent().getStringExtra("jumpData"));
            context.startActivity(intent);
        } catch (Exception e) {
            // Ignore.
        }
    }

    private boolean tryOpenMediaActivity() {
        // Relies on the static front-visibility flag kept by MediaActivity; when it is false, the
        // splash path is taken instead.
        if (MediaActivity.isFrontVisible) {
            Intent intent = new Intent(this, MediaActivity.class);
            intent.putExtra("toGameCenter", true);
            intent.putExtra("jumpData", getIntent().getStringExtra("jumpData"));
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}
