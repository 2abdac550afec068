package com.zaltatro.android.app.splash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zaltatro.shiqu.ShiquSplashActivity;

/**
 * The entry and room screens start this activity both by class and by its fully qualified name, so
 * renaming or moving it breaks the name lookup.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends Activity {

    /**
     * Hands the intent, with its action, data and extras, on to the launcher's splash.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, ShiquSplashActivity.class);
        startActivity(intent);
        finish();
    }
}
