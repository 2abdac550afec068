package com.zaltatro.android.app.splash;

import android.annotation.TargetApi;
import android.app.Activity;

/**
 * The entry and room screens start this activity both by class and by its fully qualified name, so
 * renaming or moving it breaks the name lookup.
 */
@TargetApi(11)
public class SplashActivity extends Activity {
}
