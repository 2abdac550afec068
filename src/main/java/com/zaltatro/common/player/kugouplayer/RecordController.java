/*
 * Wraps a native recording and playback library behind a Java object. create() loads the library
 * and builds the instance, which registers a weak reference to itself with native code through
 * native_setup; most public methods then forward to native methods. Native code reports events
 * through the static postEventFromNative, which posts them to an EventHandler bound to a looper,
 * and handleMessage routes each event to a registered listener or falls back to start() or stop().
 * When the karaoke helper is available, path setup, pause, resume and stop also open or close the
 * KTV device around the native calls. Camera video recording is wired up by initRecordVideo, whose
 * camera objects call back through the RenderInterface methods.
 */
package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.zaltatro.monitor.report.ErrorReporter;
import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;
import com.vivo.mediatune.KaraokeMediaHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 录制器封装类。
 */
public class RecordController implements CameraRender.RenderInterface {

    /**
     * Log tag used by the event handler and by create() when the library fails to load.
     */
    private static final String TAG = "NativePlayer";

    /**
     * Codes that arrive as arg1 of a KRECORDER_INFO message; handleMessage sends
     * KRECORDER_INFO_RECORD_HAS_STARTED to OnStartRecordListener and every other code to
     * OnInfoListener.
     */
    public static final int KRECORDER_INFO_RECORD_HAS_STARTED = 0;             // 录制开始
    public static final int KRECORDER_INFO_RESUMEPARTRECORD_SUCCESS = 1;        // 续录开始
    public static final int KRECORDER_INFO_KUQUN_RTMP_BLOCKED = 2;              // KUQUN RTMP推流阻塞

    // 格式
    public static final int KPLAYER_FORMAT_AUTO = 0;
    /**
     * Format codes passed as the format argument of setRecordPath; KPLAYER_FORMAT_AUTO is what the
     * shorter overloads and RecordParam use by default.
     */
    public static final int KPLAYER_FORMAT_M4A = 1;
    public static final int KPLAYER_FORMAT_FLV = 2;
    public static final int KPLAYER_FORMAT_WAV = 3;
    public static final int KPLAYER_FORMAT_AMR = 4;
    public static final int KPLAYER_FORMAT_MP4 = 5;
    public static final int KPLAYER_FORMAT_WAV_NORMAL = 6;
    public static final int KPLAYER_FORMAT_M4A_1TRACK = 7;      // 只含1个音轨的M4a
    public static final int KPLAYER_FORMAT_PCM = 8;             // PCM

    public static final int KPLAYER_INFO_RECORD_HAS_STARTED = 2;

    // 录音方式
    public static final int KAUDIO_RECORD_TYPE_OPENSL = 0;
    /**
     * Recording backend codes for RecordParam.recordtype, which defaults to
     * KAUDIO_RECORD_TYPE_OPENSL.
     */
    public static final int KAUDIO_RECORD_TYPE_NATIVE = 1;

    //视频编码Profile类型定义
    public static final int V_PROFILE_BASELINE = 0;
    /**
     * Profile codes for VideoRecordParam.v_profile, which defaults to V_PROFILE_BASELINE.
     */
    public static final int V_PROFILE_NONE = 1;
    public static final int V_PROFILE_MAIN = 2;
    public static final int V_PROFILE_HIGH = 3;

    // EnumSpeedType
    public static final int SPEED_NORMAL = 0;                   // 原速
    /**
     * Speed codes passed to setPlaySpeed.
     */
    public static final int SPEED_QUARTER = 1;                  // 4分之1倍速
    public static final int SPEED_HALF = 2;                     // 2分之1倍速
    public static final int SPEED_DOUBLE = 3;                   // 两倍速
    public static final int SPEED_FOUR_TIMES = 4;               // 四倍速

    /**
     * Status codes returned by getStatus; pause() and resume() compare against RECORDING and PAUSE
     * to decide whether to close or reopen the KTV device.
     */
    public static final int KRECORDER_STATUS_IDLE = 0;          // idle
    public static final int KRECORDER_STATUS_INITIALIZING = 1;
    public static final int KRECORDER_STATUS_INITIALIZED = 2;   // initialized
    public static final int KRECORDER_STATUS_PREPARING = 3;     // preparing
    public static final int KRECORDER_STATUS_PREPARED = 4;      // prepared
    public static final int KRECORDER_STATUS_RECORDING = 5;     // recording
    public static final int KRECORDER_STATUS_PAUSE = 6;         // pause
    public static final int KRECORDER_STATUS_ERROR = 7;         // error
    public static final int KRECORDER_STATUS_STOP = 8;         // stop


    /**
     * Set true only by create() after the library loads. prepareAsync, start, stop, pause and
     * resume do nothing while it is false.
     */
    private boolean mLibraryLoadSuccess = false;
    /**
     * No Java code in this class writes this field. handleMessage reads a value of 0 as the native
     * side being gone and drops the event.
     */
    private long mNativeContext;
    /**
     * Stays null only when the constructor finds neither a current nor a main looper;
     * postEventFromNative then drops every event.
     */
    private EventHandler mEventHandler = null;
    private OnPreparedListener mOnPreparedListener;
    private OnStartRecordListener mOnStartRecordListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    /**
     * Non-null only if construction succeeded and the device reported karaoke support. Its
     * nullness doubles as the isKaraoke flag passed to _start, _resume and resumePartRecord.
     */
    private KaraokeMediaHelper mKaraokeMediaHelper = null;
    /**
     * When true, a record-has-started info event is swallowed instead of reaching
     * OnStartRecordListener.
     */
    public boolean isStopRecord = false;
    /**
     * Keeps the helper-creation failure from being reported more than once for this instance.
     */
    private boolean mHaveSendFailToSrv = false;
    /**
     * While true, the five-argument setRecordPath starts a fresh recording; when false it calls
     * resumePartRecord instead. Nothing in this class changes it.
     */
    public boolean isFirstStartRecord = true;
    public boolean isLastStopRecord = true;

    /**
     * Created by initRecordVideo and null until then; releaseCameraResources, startPreview and
     * switchCamera check for null first.
     */
    private CameraView mCameraView = null;
    private CameraHelper mCameraHelper = null;
    private CameraLoader mCameraLoader = null;
    private int mPriviewWidth = 0;
    private int mPriviewHeight = 0;

    /**
     * Runs native events on the looper chosen in the constructor, so listeners are called on that
     * thread. The message codes below must match the what values that native code passes to
     * postEventFromNative.
     */
    private class EventHandler extends Handler {
        private RecordController mRecordController;
        private static final int KRECORDER_PREPARED = 1;
        private static final int KRECORDER_COMPLETION = 2;
        private static final int KRECORDER_ERROR = 3;
        private static final int KRECORDER_INFO = 4;

        public EventHandler(RecordController rc, Looper looper) {
            super(looper);
            mRecordController = rc;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops events that arrive once the native context reads as 0.
            if (mRecordController.mNativeContext == 0) {
                Log.w(TAG, "player went away with unhandled events");
                return;
            }

            DebugLog.log("RecordController", "NativePlayer msg.what = " + msg.what + ", msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);

            switch (msg.what) {
                // With no prepared listener, recording starts on its own as soon as preparation
                // finishes.
                case KRECORDER_PREPARED:
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mRecordController);
                    } else {
                        start();
                    }
                    return;

                // With no completion listener, stop() runs, which also switches off playback
                // feedback and closes the KTV device.
                case KRECORDER_COMPLETION:
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mRecordController);
                    } else {
                        stop();
                    }
                    return;

                case KRECORDER_ERROR:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                    // Calls the native _stop directly rather than stop(), so the recorder has
                    // already stopped when onError runs. The karaoke helper calls that stop()
                    // makes are not made here.
                    _stop();
                    if (mOnErrorListener != null)
                        mOnErrorListener.onError(mRecordController, msg.arg1, msg.arg2);
                    return;

                case KRECORDER_INFO:
                    Log.w(TAG, "Info (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                    // Example: arg1 = 0 goes to onStartRecord unless isStopRecord is set; arg1 = 2
                    // (KUQUN RTMP blocked) goes to onInfo with arg2 as its extra.
                    if (msg.arg1 == KRECORDER_INFO_RECORD_HAS_STARTED) {
                        if (!isStopRecord && mOnStartRecordListener != null) {
                            mOnStartRecordListener.onStartRecord(mRecordController);
                        }
                    } else if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mRecordController, msg.arg1, msg.arg2);
                    }
                    return;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    /**
     * Field holder with defaults for video recording; instances reach native code as the Object
     * argument of setRecordPath.
     */
    public static class VideoRecordParam {
        public int v_bit_rate = 0;                          //视频码率
        public boolean v_cut_pic_to_fill_target = true;     //按目标裁剪图片
        public boolean v_use_open_gl = false;               //是否使用opengl
        public int v_profile = V_PROFILE_BASELINE;          //Profile Type
        public int v_fps = 0;                               //输出帧率
        public int v_crf = -1;
        public boolean r_record_audio = true;               //录音或不录音
        public String accompany = null;
        public long startMs = 0;
        public long endMs = 0;
    }

    /**
     * Field holder for audio recording, handed to native code through setRecordPath(Object).
     */
    public static class RecordParam {
        public int formattype = KPLAYER_FORMAT_AUTO;
        public int recordtype = KAUDIO_RECORD_TYPE_OPENSL;
        public String destpath;
        public String accompany = null;
        public long startMs = 0;
        public long endMs = 0;
        public long startRecordMs = 0;
        public String accompany2 = null;
        public List<Interval> recordMuteIntervals;          //录音静音区间
        public List<Interval> accompany2MuteIntervals;      //伴奏2静音区间
    }

    /**
     * Millisecond range used by the mute-interval lists in RecordParam.
     */
    public static class Interval {
        public long startMs;
        public long endMs;
    }

    /**
     * 构造器。
     */
    private RecordController(Context context) {
        // Prefers the creating thread's looper so callbacks return to the caller's thread, and
        // falls back to the main looper.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(this, looper);
            } else {
                mEventHandler = null;
            }
        }

        // A WeakReference does not keep this object reachable on its own, so it can still be
        // collected and finalized while native code holds the reference.
        native_setup(new WeakReference(this));

        // Stays empty when the helper only reports no karaoke support, so only a constructor
        // exception leads to a report.
        String errorMsg = "";
        try {
            mKaraokeMediaHelper = new KaraokeMediaHelper(context);
            if (!mKaraokeMediaHelper.isDeviceSupportKaraoke()) {
                mKaraokeMediaHelper = null;
            }
        } catch (Exception e) {
            mKaraokeMediaHelper = null;
            e.printStackTrace();
            errorMsg = "new KaraokeMediaHelper exception" + e.getMessage();
        }

        // Reports once, and only when helper creation threw.
        if (mKaraokeMediaHelper == null && !mHaveSendFailToSrv && !errorMsg.equals("")) {
            ErrorReporter.report("RecordController " + errorMsg, true);
            mHaveSendFailToSrv = true;
        }
    }

    public static RecordController create(Context context) {
        RecordController recordController = null;

        // Returns null when the library cannot load, so callers must check the result before use.
        if (LibraryManager.loadLibrary()) {
            recordController = new RecordController(context);
            recordController.mLibraryLoadSuccess = true;
            // Sets the native flag from whether the device brand string contains the checked name.
            // String.contains is case-sensitive.
            if (AppInfoUtils.getDeviceBrand().contains("vivo")) {
                recordController.setVivoFlag(true);
            } else {
                recordController.setVivoFlag(false);
            }
        } else {
            Log.e(TAG, "load library failed!!!");
        }

        return recordController;
    }

    /**
     * 设置要录制的路径。
     *
     * @param recordParam 录制参数
     */
    public void setRecordPath(Object recordParam) {
        /** KTV特性处理 */
        if (mKaraokeMediaHelper != null) {
            // Opens and configures the KTV device before the native path is set, using the same
            // call sequence as the five-argument overload.
            mKaraokeMediaHelper.openKTVDevice();
            mKaraokeMediaHelper.setKTVNSMode(1);
            mKaraokeMediaHelper.setVoiceOutParam(0x0000);
            mKaraokeMediaHelper.setMicVolParam(6);
            mKaraokeMediaHelper.setPlayFeedbackParam(1);
        }

        // Runs even when no karaoke helper exists, in which case only the native path is set.
        _setRecordPath(recordParam);
    }

    public native void _setRecordPath(Object recordParam);

    /**
     * 设置要录制的路径。
     * 如果仅录制麦克风声音，或不需要伴奏，调用操作示例：
     * setRecordPath("/sdcard/test.aac");
     *
     * @param destpath      保存录音文件路径
     */
    public void setRecordPath(String destpath) {
        // 只录制麦克风的语音信号
        setRecordPath(null, destpath, KPLAYER_FORMAT_AUTO);
    }

    /**
     * 设置要录制的路径。
     * 如果仅录制麦克风声音，或不需要伴奏，调用操作示例：
     * setRecordPath("/sdcard/test.m4a");
     *
     * @param destpath   保存录音文件路径
     * @param format     录制格式
     */
    public void setRecordPath(String destpath, int format) {
        // 只录制麦克风的语音信号
        setRecordPath(null, destpath, format);
    }

    /**
     * 设置要录制的路径。
     * 如果仅录制麦克风声音，或不需要伴奏，调用操作示例：
     * setRecordPath("/sdcard/test.aac");
     *
     * @param accompanyPath 伴奏文件路径，为空录制麦克风人声，否则录制麦克人声+伴奏
     * @param destpath      保存录音文件路径
     */
    public void setRecordPath(String accompanyPath, String destpath) {
        // 录制麦克和伴奏的语音信号
        setRecordPath(accompanyPath, 0, 0, destpath, KPLAYER_FORMAT_AUTO);
    }

    /**
     * 设置要录制的路径。
     * 如果仅录制麦克风声音，或不需要伴奏，调用操作示例：
     * setRecordPath("/sdcard/test.aac");
     *
     * @param accompanyPath 伴奏文件路径，为空录制麦克风人声，否则录制麦克人声+伴奏
     * @param destpath      保存录音文件路径
     * @param format        录制格式
     */
    public void setRecordPath(String accompanyPath, String destpath, int format) {
        // Passes 0 for both accompaniment bounds and lets the native side interpret them.
        setRecordPath(accompanyPath, 0, 0, destpath, format);
    }

    /**
     * 设置要录制的路径。
     * 如果仅录制麦克风声音，或不需要伴奏，调用操作示例：
     * setRecordPath("/sdcard/test.aac");
     * 非首次录制时改为续录。
     *
     * @param accompanyPath 伴奏文件路径，为空录制麦克风人声，否则录制麦克人声+伴奏
     * @param startMs       伴奏开始的位置，单位毫秒
     * @param endMs         伴奏结束的位置，单位毫秒
     * @param destpath      保存录音文件路径
     * @param format        录制格式
     */
    public void setRecordPath(String accompanyPath, long startMs, long endMs, String destpath, int format) {

        /** KTV特性处理 */
        if (mKaraokeMediaHelper != null) {
            mKaraokeMediaHelper.openKTVDevice();
            mKaraokeMediaHelper.setKTVNSMode(1);
            mKaraokeMediaHelper.setVoiceOutParam(0x0000);
            mKaraokeMediaHelper.setMicVolParam(6);
            mKaraokeMediaHelper.setPlayFeedbackParam(1);
        }
        // In the resume branch, accompanyPath, endMs and format are ignored; only startMs,
        // destpath and the karaoke flag reach resumePartRecord.
        if (isFirstStartRecord) {
            _setRecordPath(accompanyPath, startMs, endMs, destpath, format);
        } else {
            resumePartRecord(startMs, destpath, mKaraokeMediaHelper != null);
        }
    }

    public native void _setRecordPath(String accompanyPath, long startMs, long endMs, String destpath, int format);

    /**
     * 准备或缓冲。
     */
    public void prepareAsync() {
        // A silent no-op if the library did not load; no event or error is posted.
        if (mLibraryLoadSuccess) _prepareAsync();
    }

    public native void sendMetaDataForRtmp(String metaData);

    public native void setPlaySpeed(int speedType);

    public native void setRealPause(boolean bRealPause);

    public native long getCurrentPosition();

    public native void setHeadsetMode(int headsetMode);

    public native void setVolume(int nVolume);

    private native void _prepareAsync();

    /**
     * 开始录制或播放。
     */
    public void start() {
        if (mLibraryLoadSuccess) {
            // Tells the native side whether the karaoke helper is active.
            _start(mKaraokeMediaHelper != null);
        }
    }

    private native void _start(boolean isKaraoke);

    public native void resumePartRecord(long startMs, String destPath, boolean isKaraoke);

    public native void pausePartRecord();

    /**
     * 停止录制或播放。
     */
    public void stop() {
        if (mLibraryLoadSuccess) {
            // The native recorder stops first, and only then is playback feedback switched off and
            // the KTV device closed.
            if (mKaraokeMediaHelper != null) {
                _stop();
                mKaraokeMediaHelper.setPlayFeedbackParam(0);
                mKaraokeMediaHelper.closeKTVDevice();
            } else {
                _stop();
            }
        }
    }

    private native void _stop();

    /**
     * 暂停录制或播放。
     */
    public void pause() {
        if (mLibraryLoadSuccess) {
            // The KTV device is closed only when the status is RECORDING. In any other state only
            // the native pause runs, so resume() reopens the device only after a pause that closed
            // it.
            if (mKaraokeMediaHelper != null && getStatus() == KRECORDER_STATUS_RECORDING) {
                _pause();

                try {
                    // Blocks the calling thread for 200 ms between the native pause and switching
                    // off feedback.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mKaraokeMediaHelper.setPlayFeedbackParam(0);
                mKaraokeMediaHelper.closeKTVDevice();
            } else {
                _pause();
            }
        }
    }

    private native void _pause();


    public native void setAccompanyForRtmp(String recordType);

    /**
     * 恢复录制或播放。
     */
    public void resume() {
        if (mLibraryLoadSuccess) {
            // Reopens the device only from the PAUSE status, matching the close done in pause().
            // _resume runs in every state.
            if (mKaraokeMediaHelper != null && getStatus() == KRECORDER_STATUS_PAUSE) {
                mKaraokeMediaHelper.openKTVDevice();
                mKaraokeMediaHelper.setPlayFeedbackParam(1);
            }
            _resume(mKaraokeMediaHelper != null);
        }
    }

    private native void _resume(boolean isKaraoke);

    /**
     * 获取录制状态。
     */
    public native int getStatus();

    /**
     * 获取文件时长，单位毫秒。
     */
    public native long getDuration();

    public native void setMusicVolumeForKuqunRtmp(int musicGain, int vocalGain);

    public native void setComment(String words);

    /**
     * The two mixer volume setters forward to native without checking whether the library loaded.
     */
    public void setPlayVolumeForMixer(int volume) {
        _setPlayVolumeForMixer(volume);
    }

    public void setRecordVolumeForMixer(int volume) {
        _setRecordVolumeForMixer(volume);
    }

    private native void _setPlayVolumeForMixer(int volume);

    private native void _setRecordVolumeForMixer(int volume);

    public native float getPlayVolumeRate();

    public native float getRecordVolumeRate();

    public native int getAudioScore();

    public native void initGetScore(int[] score, int phrase_score);

    public native void enableScoring(boolean isKaraoke);

    public native double getVolumeRatio();

    /**
     * 添加音效。
     */
    public boolean addEffect(AudioEffect audioEffect) {
        // Adds the effect with an offset of 0.
        return addEffect(audioEffect, 0);
    }

    /**
     * 添加音效。
     */
    public native boolean addEffect(AudioEffect audioEffect, int offset);

    public native void enableExtendAudioTrack(boolean b);

    public native boolean isExtendAudioTrackEnabled();

    public native int getAudioTrackCount();

    /**
     * 释放相关资源。
     */
    public synchronized void release() {
        // Synchronized, so a call from finalize on the finalizer thread cannot overlap an explicit
        // call on this instance.
        _release();
    }

    private native void _release();

    @Override
    protected void finalize() throws Throwable {
        // Releases native resources when the object is collected. An exception is printed rather
        // than thrown, and super.finalize still runs.
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    /**
     * Called from native code with the weak reference given to native_setup. If the object was
     * collected or has no handler, the event is dropped. Otherwise, for example, what = 3 becomes
     * a message that handleMessage treats as KRECORDER_ERROR on the looper thread.
     */
    private static void postEventFromNative(Object recordcontroller, int what, int arg1, int arg2) {
        RecordController rc = (RecordController) ((WeakReference) recordcontroller).get();
        if (rc == null) {
            return;
        }

        if (rc.mEventHandler != null) {
            Message m = rc.mEventHandler.obtainMessage(what, arg1, arg2);
            rc.mEventHandler.sendMessage(m);
        }
    }

    /**
     * RenderInterface callbacks from the camera render path; each forwards its arguments unchanged
     * to its native counterpart.
     */
    @Override
    public void setRotation(int rotXy, int rotZx, int rotYz) {
        _setRotation(rotXy, rotZx, rotYz);
    }

    private native void _setRotation(int rotXy, int rotZx, int rotYz);

    @Override
    public void changeFilterType(int type, int gaussfilter) {
        _changeFilterType(type, gaussfilter);
    }

    private native void _changeFilterType(int type, int gaussfilter);

    /**
     * Receives one RGB frame as bytes together with its width and height.
     */
    @Override
    public void render(byte[] rgb, int width, int height) {
        _render(rgb, width, height);
    }

    private native void _render(byte[] rgb, int width, int height);

    @Override
    public void setRecodeDisplayArea(int left, int top, int width, int height) {
        _setRecodeDisplayArea(left, top, width, height);
    }

    private native void _setRecodeDisplayArea(int left, int top, int width, int height);

    @Override
    public void setDisplayRecordVideo(boolean displayRecordVideo) {
        _setDisplayRecordVideo(displayRecordVideo);
    }

    private native void _setDisplayRecordVideo(boolean displayRecordVideo);

    public native int immediatelyDisplay();

    /**
     * 设置要录制的路径。
     *
     * @param videowidth   视频宽度
     * @param videoheight  视频高度
     * @param outPath      保存路径
     * @param audioType    录制格式
     * @param recordParams 录制参数
     */
    public void setRecordPath(int videowidth, int videoheight, String outPath, int audioType,
                              Object recordParams) {
        // Video variant of path setup; unlike the audio overloads, it does not touch the karaoke
        // helper.
        _setRecordPath(videowidth, videoheight, outPath, audioType, recordParams);
    }

    private native void _setRecordPath(int videowidth, int videoheight, String outPath, int audioType,
                                       Object recordParams);

    /**
     * Pauses rendering before releasing the camera. Each step is skipped if initRecordVideo has
     * not created its object.
     */
    public void releaseCameraResources() {
        if (mCameraView != null) {
            mCameraView.pauseRender();
        }
        if (mCameraLoader != null) {
            mCameraLoader.releaseCamera();
        }
    }

    /**
     * Does nothing unless initRecordVideo has run.
     */
    public void startPreview() {
        if (mCameraView != null && mCameraLoader != null) {
            mCameraView.requestRender();
            mCameraLoader.startPreview();
        }
    }

    public void stopRecordVideo() {
        // Unlike stop(), this skips the library-loaded check and the KTV device handling.
        _stop();
    }

    /**
     * The GL surface variant: CameraView is built with true and given the GLSurfaceView. The
     * preview size must be set before setUpCamera.
     */
    public void initRecordVideo(final Activity act, GLSurfaceView cameraview, int previewWidth, int previewHeight) {
        mCameraView = new CameraView(act, this, true);
        mCameraView.setGLSurfaceView(cameraview);

        mCameraHelper = new CameraHelper(act);
        int cameraId = mCameraHelper.hasFrontCamera();
        // If hasFrontCamera returns -1, camera id 0 is used instead.
        if (cameraId == -1) {
            cameraId = 0;//Device has no front camera,use the first
        }
        mPriviewWidth = previewWidth;
        mPriviewHeight = previewHeight;
        mCameraLoader = new CameraLoader(cameraId, act, mCameraHelper, mCameraView);
        mCameraLoader.setPreviewSize(mPriviewWidth, mPriviewHeight);
        mCameraLoader.setUpCamera();
    }

    /**
     * Same setup as the GL overload, but the CameraView is built with false and given a plain
     * SurfaceView.
     */
    public void initRecordVideo(final Activity act, SurfaceView surfaceview, int previewWidth, int previewHeight) {
        mCameraView = new CameraView(act, this, false);
        mCameraView.setSurfaceView(surfaceview);

        mCameraHelper = new CameraHelper(act);
        int cameraId = mCameraHelper.hasFrontCamera();
        if (cameraId == -1) {
            cameraId = 0;
        }
        mPriviewWidth = previewWidth;
        mPriviewHeight = previewHeight;
        mCameraLoader = new CameraLoader(cameraId, act, mCameraHelper, mCameraView);
        mCameraLoader.setPreviewSize(mPriviewWidth, mPriviewHeight);
        mCameraLoader.setUpCamera();
    }

    public void switchCamera() {
        if (mCameraLoader != null) {
            mCameraLoader.switchCamera();
        }
    }

    /**
     * The playback-side methods below forward to their own native calls and skip the
     * library-loaded check.
     */
    public void setDataSource(String path, long startMs, long endMs) {
        _setDataSource(path, startMs, endMs);
    }

    public void prepareAsyncPlay() {
        _prepareAsyncPlay();
    }

    public void startPlay() {
        _startPlay();
    }

    public void pausePlay() {
        _pausePlay();
    }

    public int getStatusPlay() {
        return _getStatusPlay();
    }

    public void seekToPlay(long ms) {
        _seekToPlay(ms);
    }

    public void stopPlay() {
        _stopPlay();
    }

    public void setAudioSender(AudioPipe audioPipe) {
        // Passes the pipe as an Object, matching the native signature.
        _setAudioPipe((Object) audioPipe);
    }

    protected native void _setAudioPipe(Object audioPipe);

    private native void _setDataSource(String path, long startMs, long endMs);

    private native void _prepareAsyncPlay();

    private native void _startPlay();

    private native void _pausePlay();

    private native int _getStatusPlay();

    private native void _seekToPlay(long ms);

    private native void _stopPlay();

    /**
     * Set once by create() from the device brand check.
     */
    private native void setVivoFlag(boolean isVivo);

    /**
     * 注册信息
     *
     * @param weakThis
     */
    private native void native_setup(Object weakThis);

    /**
     * Setting the prepared or completion listener to null restores the default of calling start()
     * or stop() on those events.
     */
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public interface OnPreparedListener {
        void onPrepared(RecordController recordcontroller);
    }

    /**
     * Called from handleMessage only while isStopRecord is false.
     */
    public void setOnStartRecordListener(OnStartRecordListener onStartRecordListener) {
        mOnStartRecordListener = onStartRecordListener;
    }

    public interface OnStartRecordListener {
        void onStartRecord(RecordController recordcontroller);
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public interface OnCompletionListener {
        void onCompletion(RecordController recordcontroller);
    }

    /**
     * Runs after the native recorder has been stopped; what and extra are the native arg1 and
     * arg2.
     */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public interface OnErrorListener {
        void onError(RecordController recordcontroller, int what, int extra);
    }

    /**
     * Receives every info code except KRECORDER_INFO_RECORD_HAS_STARTED.
     */
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    public interface OnInfoListener {
        void onInfo(RecordController recordcontroller, int what, int extra);
    }
}
