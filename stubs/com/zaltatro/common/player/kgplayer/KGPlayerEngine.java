package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Stand-in for the native player engine's Java class. The native library is not shipped
 * (LibraryManager.loadLibrary answers false, so BasePlayerManager never makes one); this one plays
 * its data source with android.media.MediaPlayer.
 */
public class KGPlayerEngine extends PlayerBase {

    private MediaPlayer mediaPlayer;
    private boolean ended;

    public static KGPlayerEngine create(Context context) {
        KGPlayerEngine engine = new KGPlayerEngine();
        engine.initPlayer();
        return engine;
    }

    @Override
    protected void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                ended = true;
                if (completionListener != null) {
                    completionListener.onCompletion(KGPlayerEngine.this);
                }
            }
        });
    }

    @Override
    protected void releaseResources() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playing = false;
    }

    @Override
    public void start() {
        try {
            if (!prepared && dataSource != null) {
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.prepare();
                prepared = true;
                duration = mediaPlayer.getDuration();
                if (prepareListener != null) {
                    prepareListener.onPrepared(this);
                }
            }
            if (prepared) {
                mediaPlayer.start();
                playing = true;
                ended = false;
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(this, 1, 0, String.valueOf(e));
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.stopPlayback();
    }

    @Override
    public void pausePlayback() {
        stopPlayback();
    }

    @Override
    public void setVolume(float vol) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isReady() {
        return prepared;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }
}
