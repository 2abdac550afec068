/*
 * Builds its whole screen from one TextView holding the package name and, when the package manager
 * finds this package, its version name and version code.
 */
package com.zaltatro.android.app.about;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltatro.shiqu.R;

/**
 * The debug page the about screen opens on its secret gesture: shows the package and version.
 */
public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screens_debug_title);
        TextView text = new TextView(this);
        String info = getPackageName();
        try {
            // If the lookup throws, the text stays as the package name alone.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Adds a second line in the form "versionName (versionCode)".
            info += "\n" + pi.versionName + " (" + pi.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text.setText(info);
        setContentView(text);
    }
}
