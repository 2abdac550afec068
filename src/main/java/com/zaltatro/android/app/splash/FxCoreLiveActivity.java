/*
 * Pass-through activity for a room id passed in the "KEY_ROOMID" extra. If the id is non-empty and
 * interviews are enabled, it notifies InterviewHelper, blanks the extra and finishes. Otherwise it
 * passes a non-empty id on to SplashActivity, and it finishes in every case.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.utils.IntentUtils;
import com.zaltatro.common.utils.InterviewHelper;

/**
 * 携带房间号跳转的中转页面
 */
public class FxCoreLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before consumeRoomIntent runs, because that method blanks the extra in the intent.
        String roomId = null;
        Intent intent = getIntent();
        if (intent != null) {
            roomId = IntentUtils.getStringExtra(intent, "KEY_ROOMID");
        }
        boolean roomHandled = consumeRoomIntent();
        if (!roomHandled) {
            if (!TextUtils.isEmpty(roomId)) {
                startSplashWithRoom(this, roomId);
            }
            finish();
        }
    }

    public static void startSplashWithRoom(Context context, String roomId) {
        Intent intent;
        try {
            // The class is loaded by name. Any exception, from loading or from starting the
            // activity, is swallowed, and then nothing opens.
            intent = new Intent(context, Class.forName("com.zaltatro.android.app.splash.SplashActivity"));
            if (!TextUtils.isEmpty(roomId)) {
                intent.putExtra("KEY_ROOMID", roomId);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Ignore.
        }
    }

    /**
     * 如果生效，返回true
     */
    private boolean consumeRoomIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String roomId = IntentUtils.getStringExtra(intent, "KEY_ROOMID");
            // Defaults to 0 when the extra is absent.
            Integer isInterview = IntentUtils.getIntExtra(intent, "KEY_IS_INTERVIEW", 0);
            if (!TextUtils.isEmpty(roomId) && InterviewHelper.isInterviewEnabled()) {
                InterviewHelper.notifyInterview(this, roomId, isInterview);
                // Blanks the extra and stores the intent back, so later reads of getIntent() find
                // an empty room id.
                IntentUtils.putStringExtra(intent, "KEY_ROOMID", "");
                setIntent(intent);
                finish();
                return true;
            }
        }
        return false;
    }
}
