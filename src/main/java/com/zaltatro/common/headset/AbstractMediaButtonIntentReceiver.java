package com.zaltatro.common.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Receives the headset and media buttons. A key press becomes a message type (1 play/pause, 3
 * pause, 5 play); the subclass says whether the current player owner takes it, and the song player
 * then acts on it.
 */
public abstract class AbstractMediaButtonIntentReceiver extends BroadcastReceiver {

    public static final int MSG_TOGGLE = 1;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_PLAY = 5;

    protected abstract boolean shouldHandleMessage(int msgType);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        int msgType;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                msgType = MSG_TOGGLE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                msgType = MSG_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                msgType = MSG_PLAY;
                break;
            default:
                return;
        }
        if (!shouldHandleMessage(msgType)) {
            return;
        }
        if (msgType == MSG_PAUSE || (msgType == MSG_TOGGLE && PlaybackServiceUtil.isPlaying())) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
