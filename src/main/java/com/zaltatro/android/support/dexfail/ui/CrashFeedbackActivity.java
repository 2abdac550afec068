package com.zaltatro.android.support.dexfail.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.userfeedback.FeedBackFragment;

/**
 * Opened after a crash: hands the user on to the feedback page in its crash form (which closes
 * the app when done).
 */
public class CrashFeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent feedback = new Intent(this, FeedBackFragment.class);
        feedback.putExtra("isFromCrashReported", true);
        startActivity(feedback);
        finish();
    }
}
