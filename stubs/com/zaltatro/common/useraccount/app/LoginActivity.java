/*
 * Stand-in for the sign-in screen (the account service is not rebuilt here): it says that
 * sign-in isn't available and returns RESULT_CANCELED, so no account is ever signed in.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Sign-in is not available");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
