/*
 * Splash screen that forwards to AudioIdentifyMainActivity after a one-second delay, reusing the
 * incoming intent. A launcher relaunch that is not the task root finishes at once. If
 * DbUpgradeChecker reports that a database upgrade is needed, the start happens only from
 * onActivityResult with request code 10011. Touches are swallowed until the window is attached.
 */
package com.zaltatro.shiqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.zaltatro.android.app.splash.DbUpgradeChecker;
import com.zaltatro.common.utils.DebugLog;

public class ShiquSplashActivity extends Activity {

    private final static String className = ShiquSplashActivity.class.getSimpleName();
    private Intent launchIntent = null;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher MAIN intent landing in a task that already has activities below it finishes
        // here. This returns the user to what was already open instead of restarting the flow.
        if (!this.isTaskRoot()) {
            DebugLog.logDebug(className, "isTaskRoot false");
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(action, Intent.ACTION_MAIN)) {
                DebugLog.logDebug(className, "finish true");
                finish();
                return;
            }
        }

        // The intent is kept so its action, data and extras travel on to the main activity.
        launchIntent = getIntent();
        ensureLaunchIntent();

        boolean isShouldGoUpdateDB = DbUpgradeChecker.checkNeedUpdateDB(this);

        // When an upgrade is needed, nothing is scheduled here; onActivityResult starts the main
        // screen instead.
        if (!isShouldGoUpdateDB) {
            launchMainAfterDelay();
        }

    }

    private void ensureLaunchIntent() {
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before the window is attached, every event is reported as handled and never reaches the
        // views.
        if (attached) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including cancel, leads on to the main screen.
        if (GO_UPGRADE_ACTION_REQUEST_CODE == requestCode) {
            launchMainAfterDelay();
        }
    }

    private void launchMainAfterDelay() {
        // The try covers only posting the runnable; errors inside run() are not caught here. If
        // posting throws, the splash finishes without starting the main activity.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ensureLaunchIntent();
                    // setClass replaces whatever component the intent named, so only the target
                    // changes while extras and data stay.
                    launchIntent.setClass(ShiquSplashActivity.this, AudioIdentifyMainActivity.class);
                    startActivity(launchIntent);
                    // Called right after startActivity so the splash in/out animations replace the
                    // default transition.
                    overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
                    finish();
                }
            }, 1000);
        } catch (Throwable t) {
            DebugLog.logErrorDefault(Log.getStackTraceString(t));
            finish();
        }
    }

    private static final int GO_UPGRADE_ACTION_REQUEST_CODE = 10011;
}
