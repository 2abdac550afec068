/*
 * Plays a raw mono 16-bit PCM file through an AudioTrack in streaming mode and reports start,
 * error and stop to a listener. It registers with PlayControl, so a stop request sent through
 * PlayControl ends this playback. play opens the file and the track on the caller's thread. A
 * background thread then reads the whole file and writes it in buffer-sized slices until the data
 * runs out or stop clears the playing flag. That thread calls stop when it finishes, which
 * releases the track.
 */
package com.zaltatro.framework.musichunter.fp2013;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import com.zaltatro.common.player.PlayControl;
import com.zaltatro.common.player.StopListener;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;

public class PcmPlayer implements StopListener {

    private PlayerListener listener;

    private String filePath = null;
    private File file = null;
    private AudioTrack track = null;
    private boolean playing = false;
    private byte[] buffer;

    public PcmPlayer(PlayerListener listener) {
        super();
        this.listener = listener;
        PlayControl.getInstance().registerMember(this);
    }

    public void play(final String pcmpath, int trackBufferSize, int sampleRate) {
        // This runs before the null check, so other members are asked to stop even when the path
        // turns out to be invalid.
        PlayControl.getInstance().sendAskStop();

        if (pcmpath == null) {
            throw new NullPointerException("PCMPath should not be null");
        }
        filePath = pcmpath;
        file = new PathFile(filePath);
        // A missing file is reported as "LOCAL_FILE_NO_EXIST", and the method returns before any
        // track is created.
        if (!file.exists()) {
            if (listener != null) {
                listener.onError("LOCAL_FILE_NO_EXIST");
            }
            return;
        }
        // This size is both the AudioTrack buffer size and the slice size that streamFile writes
        // on each pass.
        buffer = new byte[trackBufferSize];
        try {
            track = new AudioTrack(
                    AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    trackBufferSize, AudioTrack.MODE_STREAM);
            track.play();
            if (listener != null) {
                listener.onStarted();
            }
            // playing must be true before streamFile starts, or the loop condition fails on the
            // first pass.
            playing = true;
            streamFile(filePath);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public void mute() {
        // stop() releases and drops the track (every playback ends there), as release() allows for
        if (track != null) {
            // Playback and streaming continue; only the volume of both channels drops to the
            // minimum.
            track.setStereoVolume(AudioTrack.getMinVolume(), AudioTrack.getMinVolume());
        }
    }

    private void streamFile(final String pcmpath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isSuccess = false;
                DataInputStream dis = null;
                try {
                    byte[] pcmBytes = FileUtils.readBytes(pcmpath);
                    int pos = 0;
                    // stop, called from another thread, clears playing or releases the track, and
                    // the loop exits on its next check.
                    while (track != null && track.getState() == AudioTrack.STATE_INITIALIZED &&
                            track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && playing) {
                        // With a buffer of 4096 and a file of 10000 bytes, the slices are 0-4096,
                        // 4096-8192 and 8192-10000, and then 3*4096 > 10000 ends the loop. When
                        // the length is an exact multiple, one zero-length write happens before
                        // the break.
                        byte[] perBuffer = Arrays.copyOfRange(pcmBytes, buffer.length * pos, Math.min(buffer.length * (pos + 1), pcmBytes.length));
                        track.write(perBuffer, 0, perBuffer.length);
                        pos ++;
                        if (buffer.length * pos > pcmBytes.length) break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                } finally {
                    if (isSuccess && dis != null) {
                        try {
                            dis.close();
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onError(e.getMessage());
                        }
                    }
                }
                // Runs after the loop ends whether it finished or failed, so the track is released
                // from this thread.
                stop();
            }
        }).start();
    }

    public boolean isPlaying() {
        return track != null
                && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so after stop clears filePath, isSameFile(null)
     * returns true.
     */
    public boolean isSameFile(String pcmpath) {
        return TextUtils.equals(pcmpath, filePath);
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * synchronized because the stream thread and a PlayControl stop request may call it at once.
     * onStopped fires only if the track was still playing, and it receives filePath before that
     * path is cleared.
     */
    public synchronized void stop() {
        playing = false;
        if (isPlaying()) {
            track.stop();
            if (listener != null) {
                listener.onStopped(filePath);
            }
            filePath = null;
            file = null;
        }
        // Every path through stop releases the track and drops the reference, so isPlaying is
        // false afterwards.
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }

        filePath = null;
        file = null;
    }

    /**
     * Unregisters from PlayControl so no further stop requests reach this player.
     */
    public void release() {
        playing = false;
        PlayControl.getInstance().unregisterMember(this);
        if (track != null)
            track.release();
    }

    @Override
    public void onStopRequested(PlayControl playControl) {
        stop();
    }

    /**
     * onError may arrive on the stream thread, and onStopped on whichever thread calls stop, so
     * callbacks are not always on the caller's thread.
     */
    public interface PlayerListener {
        public void onStarted();

        public void onError(String errmsg);

        public void onStopped(String pcmpath);
    }
}
