/*
 * Defines the shared state and callback wiring for a player that has native methods, and leaves
 * setup, release, start, duration and readiness to subclasses. The position, duration, prepared,
 * playing and buffering fields are kept here for subclasses to update, and the getters return them
 * directly. Callbacks are split into single-purpose listener interfaces, each with its own slot,
 * and setListeners fills the slots from one combined object.
 */
package com.zaltatro.common.player.kgplayer;

import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;

public abstract class KGPlayer {
    static public int STATE_IDLE = 0;
    static public int STATE_ACTIVE = 1;

    protected String dataSource;

    protected CompletionListener completionListener;
    protected PrepareListener prepareListener;
    protected BufferingListener bufferingListener;
    protected ErrorListener errorListener;
    protected EndListener endListener;
    protected ProgressListener progressListener;
    protected OptionalListener optionalListener;

    protected int position = 0;
    protected int duration = 0;
    protected boolean prepared = false;
    protected boolean playing = false;

    protected int bufferedPercent = 0;

    /**
     * A null source counts as remote, and only a path starting with a slash is local, so
     * "/sdcard/a.mp3" gives false while a URL or a relative name gives true.
     */
    public boolean isRemoteSource() {
        if (null == dataSource)
            return true;
        if (dataSource.startsWith("/"))
            return false;

        return true;
    }

    /**
     * Implemented in native code, so the native library must be loaded before this is called, or
     * the call throws UnsatisfiedLinkError.
     */
    public native void setVolume(float vol);

    /**
     * Only clears the playing flag; this base method does nothing else.
     */
    public void stopPlayback() {
        playing = false;
    }

    public void pausePlayback() {
        playing = false;
    }

    public interface PrepareListener {
        abstract public void onPrepared(KGPlayer kgp);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Returns the stored field, which stays 0 until a subclass sets it; it does not query the
     * player.
     */
    public int getCurrentPosition() {
        return position;
    }

    public interface BufferingListener {
        abstract public void onBuffering(KGPlayer kgp, int percent, int secondds);
    }

    public interface CompletionListener {
        abstract public void onCompletion(KGPlayer kgp);
    }

    public interface ErrorListener {
        abstract public void onError(KGPlayer kgp, int what, int extra, String detail);

        abstract public void onInfo(KGPlayer kgp, int what, int extra);
    }

    public interface EndListener {
        abstract public void onEnd(KGPlayer kgp);
    }

    public interface ProgressListener {
        abstract public void onProgress(KGPlayer kgp, int position);
    }

    public interface OptionalListener {
        void onSeekComplete(KGPlayer kgp);

        void onInfo(KGPlayer kgp, int what, int extra, String msg);
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean applyEffect(AudioEffect effect) {
        return false;
    }
    
    public void setPrepareListener(PrepareListener pl) {
        prepareListener = pl;
    }

    public void setBufferingListener(BufferingListener pl) {
        bufferingListener = pl;
    }

    public void setCompletionListener(CompletionListener pl) {
        completionListener = pl;
    }

    public void setErrorListener(ErrorListener pl) {
        errorListener = pl;
    }

    public void setEndListener(EndListener pl) {
        endListener = pl;
    }

    public void setProgressListener(ProgressListener pl) {
        progressListener = pl;
    }

    public void setOptionalListener(OptionalListener pl) {
        optionalListener = pl;
    }

    /**
     * Assigns the same object to all six core slots. The optional slot gets it only when it also
     * implements OptionalListener; otherwise the slot is set to null, which clears any optional
     * listener set earlier.
     */
    public void setListeners(CompositeListener pl) {
        setPrepareListener(pl);
        setBufferingListener(pl);
        setErrorListener(pl);
        setCompletionListener(pl);
        setEndListener(pl);
        setProgressListener(pl);
        if (pl instanceof OptionalListener)
            setOptionalListener((OptionalListener) pl);
        else
            setOptionalListener((OptionalListener) null);
    }

    protected abstract void initPlayer();

    protected abstract void releaseResources();

    public abstract void start();

    /**
     * 返回源播放时长
     */
    public abstract int getDuration();

    public abstract boolean isReady();

    public abstract boolean isEnded();

    /**
     * Combines both interfaces, so one object passed to setListeners fills all seven slots.
     */
    public static interface AllListener extends CompositeListener, OptionalListener {
    }

    public static interface CompositeListener extends ProgressListener, PrepareListener, BufferingListener, ErrorListener, CompletionListener, EndListener {
    }
    
    /**
     * Implemented in native code, with the same loading requirement as setVolume.
     */
    public native void setUnicomProxy(String addr);
}
