/*
 * Records sound through a MusicHunter to identify a playing song or a hummed tune, then shows the
 * match with a singer avatar, scrolling lyrics and play, download, add, favorite, share and singer
 * actions. A tap, a re-identify broadcast or the automatic recording started in onResume drives
 * MusicHunter. Its callbacks in MusicHunterListener set identifyState and errorType and post codes
 * to MessageHandler, which runs handleUiMessage on the main thread. Results go through
 * showResultSongs and the animator sets built by playResultAnimation, while recordings and results
 * are written through HunterRecordDao by tasks on a five-thread pool. onActivityCreated must
 * create mainHandler and musicHunter before onResume, onPause or a click uses them, and
 * onDestroyView tears all of it down.
 */
package com.zaltatro.android.audioidentify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.dialog.base.CloudSongCallback;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.audioidentify.event.IdentifyExitEvent;
import com.zaltatro.android.audioidentify.view.IdentifyResultLyricView;
import com.zaltatro.android.audioidentify.view.RippleLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.song.SongTypeUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.OfflineManager;
import com.zaltatro.android.kuqun.HandlerUtil;
import com.zaltatro.android.lyric.loader.LyricLoader;
import com.zaltatro.android.netmusic.cache.NetMusicCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.dialog8.popdialogs.TipDialog;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.image.ImageResourceLoader;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.statistics.trace2.HashedTimedEvent;
import com.zaltatro.common.statistics.trace2.TimedFunctionEvent;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.avatar.finder.LocalAuthorFinder;
import com.zaltatro.framework.avatar.request.OnlineAvatarRequest;
import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.task2.FullAvatarDownloadTask;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarUrlUtil;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.MusicHunterUris;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLock;
import com.zaltatro.framework.lyric.LyricParseResult;
import com.zaltatro.framework.lyric.SlideLyricView;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.musichunter.MusicHunterResult;
import com.zaltatro.framework.musichunter.OnMusicHunterListener;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicAdder;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.netmusic.bills.page.BillSongPage;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.log.Logger2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EhcTask;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.framework.statistics.exception.ExceptionTypes;
import com.zaltatro.framework.statistics.report.SendPolicy;
import com.zaltatro.framework.statistics.kpi.FingerprintStatTask;
import com.zaltatro.framework.statistics.realtime.KGStatisticsRealtimeSend;
import com.zaltatro.shiqu.app.BaseIdentifyFragment;
import com.zaltatro.shiqu.app.IdentifyNavigator;
import com.zaltatro.shiqu.app.ShiquLauncher;
import com.zaltatro.shiqu.app.ShiquShareHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * Fields are mostly read and written on the main thread, but pool tasks touch shared state too:
 * loadSingerAvatar reads currentSong, SaveRecordsTask reads startTime and finishTime when it runs
 * rather than when it was queued, and SaveResultTask clears reidentifyRid and resultType from a
 * pool thread. A change to any of these while such a task is queued is seen by that task.
 */
@SuppressWarnings("deprecation")
public class NewAudioIdentifyFragment extends BaseIdentifyFragment implements View.OnClickListener {

	public static final String FRAGMENT_NAME = NewAudioIdentifyFragment.class.getName();

	/**
	 * Static, so they outlive one fragment instance: traceSongRecognize and traceHumRecognize set
	 * them on the first result action, and only the restart click clears them, so each new-search
	 * event fires at most once between restarts, even across re-created screens.
	 */
	public static boolean hasTracedNewSearchHum = false;
	public static boolean hasTracedNewSearch = false;

	private ImageButton btnTitleShare;
	private TextView shareAppText;
	private TextView shareAppText2;
	private TextView btnRestart;
	private TextView txtAudioFeedback;
	private TextView txtAudioTips;
	private TextView txtAudioTips3;
	private TextView tvTab1;
	private TextView tvTab2;
	private TextView txtIdentifyingTime;
	private TextView txtCollection;
	private View rlStartIdentifyTxt;
	private View llTab;
	private ImageButton btnStartIdentify;
	private ImageView identifySuccessAnim2;
	private IdentifyResultLyricView lyricView;
	private ImageView ivIdentifyDialog;
	private KGTransImageButton btnFavorite;
	private KGImageView singerView;
	private AnimationDrawable helloAnim;
	private AnimationDrawable identifyingAnim;
	private AnimationDrawable humanIdentifyingAnim;
	private AnimationDrawable successAnim;
	private AnimationDrawable successAnim2;
	private SingleResultHolder resultHolder;
	private BroadcastReceiver resultReceiver;
	/**
	 * The three offsets are filled by computeAnimOffsets from measured views. needsAnimOffsets
	 * treats a value of 0 as not yet computed, so any one still at 0 makes the offsets and
	 * animator sets get built again.
	 */
	private float resultUpOffset;
	private float buttonUpOffset;
	private float buttonHalfHeight;
	private float resetOffset;
	private AnimatorSet resultShowSet;
	private AnimatorSet resultHideSet;
	private LinearLayout layoutAudioChoice;
	private RelativeLayout layoutChoice;
	private Bitmap singerBitmap;
	private Bitmap singerBitmapScaled;
	/**
	 * Snapshot of the regular player's song, holding only hash and display name, taken by
	 * pausePlayback; resumePlayback restarts playback only if the player still holds a song with
	 * both values equal.
	 */
	private KGMusic pausedMusic;
	private MessageHandler mainHandler;
	private boolean shouldPostEvent;
	private RippleLayout rippleLayout;
	private TextView seeMoreIdentify;
	private ExecutorService threadPool;
	private LyricLoader lyricLoader;
	private LyricLock lyricManager;
	/**
	 * Set in onRequestStart; MSG_UPDATE_TIME counts whole seconds from it, and onFinish derives
	 * finishTime and the request timing event from it.
	 */
	private long requestStartTime;
	private boolean isPlaybackPaused;
	/**
	 * Makes onResume start automatic recording once per resume; onPause and the stop-auto-record
	 * broadcast clear it so the next onResume may start it again.
	 */
	private volatile boolean hasAutoStartOnFirstIn;
	private TipDialog noNetworkDialog;
	Timer timer;
	private MusicHunter musicHunter;
	private IdentifyState identifyState;
	private ErrorType errorType;
	private TextView txtHistory;
	private TextView txtFeedback;
	private KGSong currentSong = null;
	/**
	 * -1 means no stored recording is being re-identified. The re-identify broadcast sets a
	 * positive row id, which stops onCancel from adding a new row and makes the outcome update
	 * that row instead.
	 */
	private long reidentifyRid = -1L;
	/**
	 * Result type carried by the re-identify broadcast; only 1 leads to SaveResultTask, any other
	 * value just clears both fields when the run ends.
	 */
	private int resultType = -1;
	/**
	 * Position in ms within the matched song, set by showResultSongs and advanced by elapsed time
	 * so the lyric follows the live audio. On restore it also gains the time the screen was away:
	 * 30000 saved at time T and restored at T + 5000 gives 35000.
	 */
	private long offset = 0L;
	/**
	 * Wall-clock ms at which the current run started. It is set again by the click, startRecognize
	 * and onStart, and is the base for record timestamps, the two-second keep rule in onCancel,
	 * the total-time event and the lyric catch-up in MSG_SHOW_LYRIC.
	 */
	private long startTime = 0L;
	/**
	 * Request duration in seconds with one decimal, shared with a song and stored with records;
	 * 0.0 means there is no result time to show.
	 */
	private double finishTime = 0.0;
	/**
	 * True when the run started with network recognition on; onRecordEnd treats a false value as a
	 * plain offline recording.
	 */
	private boolean isNetworkRecording = false;
	/**
	 * isCancelled makes onCancel keep a recording as result type 0 instead of 1 and is cleared
	 * once such a recording is queued; isStoppedByUser routes onCancel to the cancel UI instead of
	 * the failure UI and is cleared again in onStart.
	 */
	private boolean isCancelled = false;
	private boolean isStoppedByUser = false;
	private boolean isRestarting = false;
	private boolean hasNewResult = false;
	private boolean hasTracedRecognizeHum = false;
	private boolean hasTracedRecognizeSong = false;

	private final int MAX_FAIL_COUNT = 5;
	private final int FRAME_DELAY_MS = 60;
	private final int ONE_SECOND_MS = 1000;
	private final int TWO_SECONDS_MS = 2000;
	private final int FRAME_DURATION_MS = 600;
	private final int TICK_MS = 1000;
	/**
	 * scheduleTimeouts uses this value and ONE_SECOND_MS: a timeout 20000 ms after the request
	 * starts, and the first seconds tick after 1000 ms.
	 */
	private final int RECOGNIZE_TIMEOUT_MS = 20000;

	/**
	 * ObjectAnimator resolves these names to setTranslationY and setAlpha on the target view, so
	 * they must match those setters exactly.
	 */
	private final String PROPERTY_TRANSLATION_Y = "translationY";
	private final String PROPERTY_ALPHA = "alpha";

	private int clickCount = 0;
	/**
	 * Created on first acquire and not reference counted, so a single release frees it however
	 * many times acquire ran.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Monitor for the read, check and insert steps on the record table in addRecord and
	 * SaveRecordsTask, so two pool threads cannot both insert the same recording.
	 */
	public byte[] recordLock = new byte[0];
	private boolean isFirstCreate = false;
	private boolean wasPlaying = false;
	private boolean isFromSlideEntry = false;
	private int failCount = 0;

	/**
	 * Keys for the instance state written only after a single shown match, so a re-created screen
	 * can show that result again.
	 */
	private final String KEY_SHOULD_SHOW_RESULT = "should_show_identify_result";
	private final String KEY_TEMP_SONG = "temp_song";
	private final String KEY_FINISH_TIME = "finish_time";
	private boolean shouldShowResult = false;
	private final String KEY_SAVE_TIME = "save_time_tamp";
	private final String KEY_TEMP_OFFSET = "temp_offset";

	/**
	 * Guards cancelling and clearing timer in stopTimer, so one caller cannot cancel a timer
	 * another has just set to null.
	 */
	public byte[] timerLock = new byte[0];
	// 0: song identify, 1: humming identify
	private int currentMode = 0;

	/**
	 * Frame lists for the AnimationDrawables. loadFrames skips a drawable whose frame count
	 * already equals the list length, so a repeated id, as frame 01 in the humming and hello
	 * lists, counts as its own frame. The hello list has 8 entries, and MessageHandler waits for
	 * exactly 8 frames before showing the first screen.
	 */
	final Integer[] identifyingFrameIds = {
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_identifying_anim_frame_01,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_identifying_anim_frame_02,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_identifying_anim_frame_03,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_identifying_anim_frame_04 };

	final Integer[] humanIdentifyingFrameIds = {
			com.zaltatro.shiqu.R.drawable.kg_audio_human_identify_identifying_anim_frame_01,
			com.zaltatro.shiqu.R.drawable.kg_audio_human_identify_identifying_anim_frame_02,
			com.zaltatro.shiqu.R.drawable.kg_audio_human_identify_identifying_anim_frame_01,
			com.zaltatro.shiqu.R.drawable.kg_audio_human_identify_identifying_anim_frame_03 };

	final Integer[] helloFrameIds = {
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_01,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_02,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_03,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_04,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_05,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_06,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_07,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_01 };

	final Integer[] successFrameIds = {
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim_frame_01,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim_frame_02,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim_frame_03,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim_frame_04,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim_frame_05,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim_frame_06 };

	final Integer[] successFrameIds2 = {
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim2_frame_01,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim2_frame_02,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim2_frame_03,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim2_frame_04,
			com.zaltatro.shiqu.R.drawable.kg_audio_identify_success_anim2_frame_05 };

	/**
	 * Set only when the FM player was current at pause time; a value of -1 makes resumePlayback
	 * check the regular player instead.
	 */
	private long fmChannelId = -1L;
	/**
	 * Increments on every dots tick; its value mod 3 picks one, two or three dots.
	 */
	int dotCounter = 0;

	/**
	 * Message codes for handleUiMessage; code 0 belongs to MessageHandler's layout-readiness
	 * check, so none of these may use 0.
	 */
	private final int MSG_FAVORITE_DELETED = 1;
	private final int MSG_CLOUD_RESULT = 2;
	private final int MSG_LOAD_SONG_INFO = 3;
	private final int MSG_SHOW_LYRIC = 4;
	private final int MSG_UPDATE_LYRIC = 5;
	private final int MSG_SHOW_IDENTIFYING = 6;
	private final int MSG_CANCEL_IDENTIFY = 7;
	private final int MSG_ADD_FAVORITE_FAIL = 8;
	private final int MSG_RECOGNIZE_TIMEOUT = 9;
	private final int MSG_AFTER_CREATE = 13;
	private final int MSG_AFTER_FAIL = 16;
	private final int MSG_SHOW_FAIL = 17;
	private final int MSG_UPDATE_TIME = 18;
	private final int MSG_RESTART_UI = 19;
	private final int MSG_LYRIC_FAIL = 20;

	/**
	 * Full result list of the last match; the first element is the shown song, and more than one
	 * element enables the more-results link.
	 */
	boolean hasResultSongs = false;
	List<KGSong> resultSongs = null;
	private boolean hasPlayerRecordEvent = false;
	/**
	 * Tag that marks this instance's add-to-playlist requests, so the cloud-result broadcast can
	 * be matched to this screen and not only to the class name.
	 */
	private final String callbackKey = String.valueOf(hashCode());

	// Adds the current song to the favorite playlist, or removes it when already there
	private Runnable saveMusicRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on its own Thread from the favorite click. A local music row is needed before
			// the song can go into a playlist, so one is inserted when the hash is unknown, and a
			// non-positive insert id ends the run with a failure message.
			String musicHash = currentSong.getHashValue();
			KGMusic music = KGMusicDao.getKGMusicByMusicHash(musicHash);
			if (music == null) {
				music = currentSong.toMusic();
				long insertId = KGMusicDao.insertMusic(music);
				if (insertId <= 0L) {
					mainHandler.obtainMessage(MSG_ADD_FAVORITE_FAIL).sendToTarget();
					return;
				}
				music.setId(insertId);
			}
			music.setCharge(2730);
			music.setFeeAlbumId(currentSong.getFeeAlbumId());
			music.setSongSource(3);
			music.setSource(getSourcePath());
			List<KGMusic> musicList = new ArrayList<KGMusic>();
			musicList.add(music);
			// Falls back to the playlist with id 1 when no user id is set (0) or the named list of
			// type 2 is missing; isSongInFavorites makes the same choice, so both look at one
			// list.
			Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
			if (CommonEnvManager.getUserId() == 0 || playlist == null) {
				playlist = KGPlayListDao.getPlaylistById(1L);
			}
			try {
				// Works as a toggle: a song not in the list is added through the cloud helper,
				// while one already there is looked up by hash in that playlist and deleted.
				if (!isSongInFavorites(currentSong.getHashValue())) {
					CloudMusicUtil.getInstance().addMusicToPlayList(true, musicList, playlist, false, true, null,
							FRAGMENT_NAME, false, getHostActivity().getMusicFeesDelegate());
				} else {
					PlaylistMusic playlistMusic = PlaylistSongDao.findPlaylistMusicByHash(playlist.getPlaylistId(),
							musicHash);
					if (playlistMusic != null) {
						List<PlaylistMusic> playlistMusics = new ArrayList<PlaylistMusic>();
						playlistMusics.add(playlistMusic);
						boolean deleteMusicsBySongs = CloudMusicUtil.getInstance().deleteMusicsBySongs(getActivity(),
								playlistMusics, playlist.getPlaylistId(), false);
						if (deleteMusicsBySongs) {
							// After a successful delete, an offline copy is removed only for a
							// playlist with status 1, and the broadcast lets audio lists refresh.
							if (playlist != null && playlist.getStatus() == 1) {
								OfflineManager.getInstance().removeOfflineMusic(playlistMusic.getHashValue(),
										playlist.getPlaylistId());
							}
							BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
							mainHandler.obtainMessage(MSG_FAVORITE_DELETED, Boolean.valueOf(true)).sendToTarget();
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the add or delete path ends in the same add-failure toast
				// through MSG_ADD_FAVORITE_FAIL.
				DebugLog.logError("IdentifyFlow", "添加失败");
				Logger2.log("musichunter", "添加失败");
				mainHandler.obtainMessage(MSG_ADD_FAVORITE_FAIL).sendToTarget();
			}
		}
	};

	private boolean isSlideToLeft = false;
	private boolean hasShownClickGuard = false;

	/**
	 * Handles title-bar and share-text clicks apart from onClick, so these buttons skip the 500 ms
	 * disable that onClick applies; both share ids lead to the same share action.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (com.zaltatro.shiqu.R.id.shiqu_title_bar_btn_share == id) {
				onShareClick();
			} else if (com.zaltatro.shiqu.R.id.shiqu_feedback_text == id) {
				onFeedbackClick();
			} else if (com.zaltatro.shiqu.R.id.shiqu_title_bar_btn_history == id) {
				onHistoryClick();
			} else if (com.zaltatro.shiqu.R.id.share_app_text == id || com.zaltatro.shiqu.R.id.share_app_text2 == id) {
				onShareClick();
			}
		}
	};

	public NewAudioIdentifyFragment() {
		super();
	}

	@Override
	public int getFragmentType() {
		return 12;
	}

	/**
	 * State is saved only in SingleSuccess; the save time lets onActivityCreated advance offset by
	 * the time spent away.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (identifyState == IdentifyState.SingleSuccess && outState != null) {
			outState.putBoolean(KEY_SHOULD_SHOW_RESULT, true);
			outState.putDouble(KEY_FINISH_TIME, finishTime);
			outState.putParcelable(KEY_TEMP_SONG, currentSong);
			outState.putLong(KEY_SAVE_TIME, System.currentTimeMillis());
			outState.putLong(KEY_TEMP_OFFSET, offset);
		}
	}

	/**
	 * Builds the pool and the five AnimationDrawables; the hello and success sets play once while
	 * the two identifying sets loop. Only three sets get frames here, decoded on the pool and
	 * added on the main thread; the two success sets are filled later by playResultAnimation.
	 */
	@Override
	protected void initViews() {
		threadPool = Executors.newFixedThreadPool(5);
		helloAnim = new AnimationDrawable();
		identifyingAnim = new AnimationDrawable();
		humanIdentifyingAnim = new AnimationDrawable();
		successAnim = new AnimationDrawable();
		successAnim2 = new AnimationDrawable();
		helloAnim.setOneShot(true);
		identifyingAnim.setOneShot(false);
		humanIdentifyingAnim.setOneShot(false);
		successAnim.setOneShot(true);
		successAnim2.setOneShot(true);
		loadFrames(identifyingFrameIds, identifyingAnim, 200, true);
		loadFrames(humanIdentifyingFrameIds, humanIdentifyingAnim, 200, true);
		loadFrames(helloFrameIds, helloAnim, 150, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.zaltatro.shiqu.R.layout.audio_identify_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.logDebug("IdentifyAuto", "NewAudioIdentifyFragment onResume hasAutoStartOnFirstIn = "
				+ hasAutoStartOnFirstIn + " mCurrMode = " + currentMode);
		// start the automatic recording flow on first entry
		if (!hasAutoStartOnFirstIn && currentMode == 0) {
			// The flag is set before starting so a second resume in the same cycle does not start
			// again; only song mode starts here, humming mode waits for a tap.
			hasAutoStartOnFirstIn = true;
			startRecognizeOnFirstIn();
		}
		acquireWakeLock();
	}

	@Override
	public void onFragmentResume() {
		// onFragmentResume and onFragmentPause tie the screen-on lock to the fragment being shown,
		// next to the same calls in onResume and onPause.
		acquireWakeLock();
		super.onFragmentResume();
	}

	@Override
	public void onFragmentPause() {
		releaseWakeLock();
		super.onFragmentPause();
	}

	@Override
	public void onPause() {
		DebugLog.logDebug("IdentifyAuto", "NewAudioIdentifyFragment onPause");
		releaseWakeLock();
		// Automatic recording is stopped on every pause, and clearing hasAutoStartOnFirstIn lets
		// the next onResume start it again in song mode.
		if (musicHunter.isAutoRecording()) {
			musicHunter.stopAutoRecord();
		}
		hasAutoStartOnFirstIn = false;
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while listening, and
			// ON_AFTER_RELEASE keeps it lit a little longer after release.
			wakeLock = ((PowerManager) getAppContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "identify_screen_on");
			wakeLock.setReferenceCounted(false);
		}
		// Acquired without a timeout, so releaseWakeLock in onPause, onFragmentPause and
		// onDestroyView is what frees it.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	public boolean isTitleBarVisible() {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.logDebug("IdentifyLayout", "onActivityCreated isFirstCreate = " + isFirstCreate);
		// isFirstCreate makes setup run once per view: onDestroyView clears it, so a second call
		// on the same view builds no second handler, MusicHunter or receiver. mainHandler and
		// musicHunter must exist before bindViews, because switchMode in humming mode calls
		// musicHunter.
		if (!isFirstCreate) {
			mainHandler = new MessageHandler(this);
			musicHunter = new MusicHunter(new MusicHunterListener());
			DebugLog.logDebug("IdentifyAnim", "uri:" + MusicHunterUris.musicHunterTableUri);
			if (savedInstanceState != null) {
				shouldShowResult = savedInstanceState.getBoolean(KEY_SHOULD_SHOW_RESULT, false);
				if (shouldShowResult) {
					currentSong = (KGSong) savedInstanceState.getParcelable(KEY_TEMP_SONG);
					finishTime = savedInstanceState.getDouble(KEY_FINISH_TIME);
					startTime = System.currentTimeMillis();
					offset = savedInstanceState.getLong(KEY_TEMP_OFFSET);
					// The restored offset is the saved offset plus the time between saving and
					// now, and startTime becomes now so MSG_SHOW_LYRIC later adds only the time
					// from here on.
					offset += startTime - savedInstanceState.getLong(KEY_SAVE_TIME);
					DebugLog.logDebug("IdentifyAnim", "offset = " + offset);
				}
			}
			enableTitleDelegate();
			bindViews();
			initEmptyState();
			readArguments();
			if (shouldShowResult) {
				identifyState = IdentifyState.SingleSuccess;
			} else {
				identifyState = IdentifyState.NotStart;
			}
			errorType = ErrorType.noError;
			registerReceiver();
			mainHandler.sendEmptyMessageDelayed(MSG_AFTER_CREATE, 500L);
			isFirstCreate = true;
			BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
					EasyTraceEvents.AUDIO_IDENTIFY_ENTER));
			// The first-enter event is traced once, and the flag kept in GeneralSetting stops it
			// on later visits.
			if (!GeneralSetting.getInstance().hasEnteredAudioIdentify()) {
				BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
						EasyTraceEvents.AUDIO_IDENTIFY_FIRST_ENTER));
				GeneralSetting.getInstance().setEnteredAudioIdentify(true);
			}
			try {
				// getApplicationInfo throws NameNotFoundException when the named package is
				// absent, which skips the trace and leaves the flag unset, so the check repeats on
				// later visits until the package is found.
				if (!GeneralSetting.getInstance().hasCheckedMainAppInstalled()) {
					getPackageManager().getApplicationInfo("com.zaltatro.android",
							PackageManager.GET_UNINSTALLED_PACKAGES);
					BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
							EasyTraceEvents.AUDIO_IDENTIFY_MAIN_APP_INSTALLED));
					GeneralSetting.getInstance().setCheckedMainAppInstalled(true);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Without a result to restore, finishTime is cleared so an earlier run's time is not
		// carried into sharing.
		if (!shouldShowResult) {
			finishTime = 0.0;
		}
		// Runs on every call, also when setup was skipped, hiding both feedback texts and
		// resetting failCount.
		resetTitleState();
	}

	private void bindViews() {
		// resultHolder must be filled before observeLayout is called on its result view, since the
		// readiness check in MessageHandler reads resultView's height.
		seeMoreIdentify = (TextView) findView(com.zaltatro.shiqu.R.id.see_more_identify);
		seeMoreIdentify.setOnClickListener(this);
		txtHistory = (TextView) findView(com.zaltatro.shiqu.R.id.shiqu_title_bar_btn_history);
		txtFeedback = (TextView) findView(com.zaltatro.shiqu.R.id.shiqu_feedback_text);
		btnTitleShare = (ImageButton) findView(com.zaltatro.shiqu.R.id.shiqu_title_bar_btn_share);
		shareAppText = (TextView) findView(com.zaltatro.shiqu.R.id.share_app_text);
		shareAppText2 = (TextView) findView(com.zaltatro.shiqu.R.id.share_app_text2);
		txtAudioFeedback = (TextView) findView(com.zaltatro.shiqu.R.id.txt_audio_feedback);
		llTab = findView(com.zaltatro.shiqu.R.id.ll_tab);
		txtAudioTips = (TextView) findView(com.zaltatro.shiqu.R.id.txt_audio_tips);
		layoutAudioChoice = (LinearLayout) findView(com.zaltatro.shiqu.R.id.layout_audio_choice);
		layoutChoice = (RelativeLayout) findView(com.zaltatro.shiqu.R.id.layout_choice);
		btnFavorite = (KGTransImageButton) findView(com.zaltatro.shiqu.R.id.img_favorite);
		singerView = (KGImageView) findView(com.zaltatro.shiqu.R.id.id_singer_view);
		ImageResourceLoader.getInstance().setImageResource(singerView,
				com.zaltatro.shiqu.R.drawable.kg_identify_album_default_img);
		lyricView = (IdentifyResultLyricView) findView(com.zaltatro.shiqu.R.id.audio_identify_lyric);
		rippleLayout = (RippleLayout) findView(com.zaltatro.shiqu.R.id.iv_ripple);
		btnStartIdentify = (ImageButton) findView(com.zaltatro.shiqu.R.id.btn_start_identify);
		identifySuccessAnim2 = (ImageView) findView(com.zaltatro.shiqu.R.id.identify_success_anim2);
		// The start button image depends on the mode: a static image for humming, the first hello
		// frame for song mode.
		btnStartIdentify.setImageDrawable(isHumMode()
				? getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_audio_identify_img)
				: getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
		btnRestart = (TextView) findView(com.zaltatro.shiqu.R.id.btn_restart);
		txtAudioTips3 = (TextView) findView(com.zaltatro.shiqu.R.id.txt_audio_tips3);
		txtIdentifyingTime = (TextView) findView(com.zaltatro.shiqu.R.id.txt_identifying_time);
		txtCollection = (TextView) findView(com.zaltatro.shiqu.R.id.txt_collection);
		ivIdentifyDialog = (ImageView) findView(com.zaltatro.shiqu.R.id.iv_identify_dialog);
		rlStartIdentifyTxt = findView(com.zaltatro.shiqu.R.id.rl_start_identify_txt);
		ImageResourceLoader.getInstance().setImageResource(ivIdentifyDialog,
				currentMode == 0 ? com.zaltatro.shiqu.R.drawable.kg_audio_identify_dialog
						: com.zaltatro.shiqu.R.drawable.kg_audio_identify_human_dialog);
		lyricView.setTextSize(getResources().getDimension(com.zaltatro.shiqu.R.dimen.v8_navigation_primary_size));
		observeLayout(singerView);
		lyricView.setShowMiddleLine(false);
		lyricView.setCanSlide(false);
		lyricView.setMaxRows(5);
		lyricView.setSlidingListener(new SlideListener());
		lyricView.setAutoGrow(true);
		txtHistory.setOnClickListener(titleClickListener);
		txtFeedback.setOnClickListener(titleClickListener);
		btnTitleShare.setOnClickListener(titleClickListener);
		shareAppText.setOnClickListener(titleClickListener);
		shareAppText2.setOnClickListener(titleClickListener);
		txtAudioFeedback.setOnClickListener(this);
		btnRestart.setOnClickListener(this);
		btnStartIdentify.setOnClickListener(this);
		rlStartIdentifyTxt.setOnClickListener(this);
		ivIdentifyDialog.setVisibility(View.INVISIBLE);
		txtAudioTips.setVisibility(View.INVISIBLE);
		txtAudioTips3.setVisibility(View.INVISIBLE);
		shareAppText2.setVisibility(View.VISIBLE);
		btnRestart.setVisibility(View.INVISIBLE);
		shareAppText.setVisibility(View.INVISIBLE);
		llTab.setVisibility(View.VISIBLE);
		btnStartIdentify.setVisibility(View.VISIBLE);
		txtIdentifyingTime.setVisibility(View.INVISIBLE);
		resultHolder = new SingleResultHolder();
		resultHolder.resultView = findView(com.zaltatro.shiqu.R.id.layout_audio_result);
		resultHolder.txtSinger = (TextView) findView(com.zaltatro.shiqu.R.id.txt_audio_singer);
		resultHolder.txtSong = (TextView) findView(com.zaltatro.shiqu.R.id.txt_audio_song);
		resultHolder.txtSong.setFocusable(true);
		resultHolder.txtSong.setFocusableInTouchMode(true);
		resultHolder.btnPlayback = (ImageButton) findView(com.zaltatro.shiqu.R.id.btn_playback);
		resultHolder.btnAdd = (LinearLayout) findView(com.zaltatro.shiqu.R.id.btn_add);
		resultHolder.btnShare = (LinearLayout) findView(com.zaltatro.shiqu.R.id.btn_share);
		resultHolder.btnSinger = (LinearLayout) findView(com.zaltatro.shiqu.R.id.btn_singer);
		resultHolder.btnDownload = (LinearLayout) findView(com.zaltatro.shiqu.R.id.btn_audio_download);
		DebugLog.logDebug("IdentifyLayout", "initview ivRipple = " + rippleLayout + " btnStart = " + btnStartIdentify
				+ " singleResultHolder.resultView = " + resultHolder.resultView);
		observeLayout(rippleLayout);
		observeLayout(btnStartIdentify);
		observeLayout(resultHolder.resultView);
		resultHolder.bindClicks(this);
		btnFavorite.setOnClickListener(this);
		txtAudioFeedback.setOnClickListener(this);
		btnRestart.setOnClickListener(this);
		// With AudioIdentifySwitch disabled the title bar shows a fixed title without back button
		// or menu; otherwise the title bar is hidden.
		if (AudioIdentifySwitch.isDisabled()) {
			getTitleDelegate().setBackVisibility(View.GONE);
			getTitleDelegate().setMenuVisible(false);
			getTitleDelegate().setTitleRes(com.zaltatro.android.R.string.title_audio_identify);
		} else {
			getTitleDelegate().setVisibility(View.INVISIBLE);
		}
		btnRestart.setVisibility(View.INVISIBLE);
		shareAppText.setVisibility(View.INVISIBLE);
		txtAudioTips3.setVisibility(View.INVISIBLE);
		tvTab1 = (TextView) findView(com.zaltatro.shiqu.R.id.tv_tab1);
		tvTab2 = (TextView) findView(com.zaltatro.shiqu.R.id.tv_tab2);
		tvTab1.setOnClickListener(this);
		tvTab2.setOnClickListener(this);
		// Applies the tab look and titles for the current mode without saving it as the last
		// selection.
		switchMode(currentMode, false);
	}

	/**
	 * Decodes on the calling thread, a pool thread when loadFrames uses it, with RGB_565: two
	 * bytes per pixel instead of four for ARGB_8888, halving memory at the cost of transparency.
	 */
	private Drawable loadDrawable(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), resId, options);
		return new BitmapDrawable(bitmap);
	}

	private boolean isHumMode() {
		return currentMode == 1;
	}

	@Override
	protected void onRefreshData() {
		super.onRefreshData();
		initEmptyState();
	}

	private void readArguments() {
		Bundle argument = getArguments();
		if (argument != null && argument.getBoolean("isFromSlideEntry")) {
			isFromSlideEntry = true;
		}
	}

	private void initEmptyState() {
	}

	@SuppressLint("NewApi")
	private void refreshResultView(boolean isShowRunning) {
		// Pauses playback first, then builds the offsets and animator sets only if they are not
		// ready yet.
		pausePlayback();
		if (needsAnimOffsets()) {
			computeAnimOffsets();
			playResultAnimation();
		}
	}

	@SuppressLint("NewApi")
	private void restartIdentify() {
		// Does nothing before playResultAnimation has built resultHideSet. Otherwise it disables
		// the result view, queues the identifying UI and runs the hide set, whose end listener
		// hides the result view.
		if (resultHideSet != null) {
			resultHolder.resultView.setEnabled(false);
			btnRestart.setVisibility(View.INVISIBLE);
			shareAppText.setVisibility(View.INVISIBLE);
			llTab.setVisibility(View.VISIBLE);
			mainHandler.sendEmptyMessage(MSG_SHOW_IDENTIFYING);
			resultHideSet.start();
		}
	}

	@SuppressLint("NewApi")
	private void showIdentifyingResult() {
		// Replaces the looping identifying animation with the one-shot success animation and, once
		// animator sets exist, slides the result in and hides the tabs and listening texts.
		rippleLayout.setVisibility(View.GONE);
		rippleLayout.stopRipple();
		btnStartIdentify.setEnabled(false);
		rlStartIdentifyTxt.setEnabled(false);
		stopIdentifyAnim();
		btnStartIdentify.setImageDrawable(successAnim);
		successAnim.start();
		if (resultShowSet != null) {
			DebugLog.logDebug("IdentifyAnim", "结果动画 start");
			resultShowSet.start();
			llTab.setVisibility(View.INVISIBLE);
			txtAudioTips.setVisibility(View.INVISIBLE);
			txtIdentifyingTime.setVisibility(View.INVISIBLE);
			txtAudioTips3.setVisibility(View.INVISIBLE);
			shareAppText2.setVisibility(View.GONE);
		}
	}

	private void startIdentifyAnim() {
		// Shows and starts the looping set that matches currentMode: song frames for 0, humming
		// frames otherwise.
		if (currentMode == 0) {
			btnStartIdentify.setImageDrawable(identifyingAnim);
			identifyingAnim.start();
		} else {
			btnStartIdentify.setImageDrawable(humanIdentifyingAnim);
			humanIdentifyingAnim.start();
		}
	}

	private void stopIdentifyAnim() {
		if (currentMode == 0) {
			identifyingAnim.stop();
		} else {
			humanIdentifyingAnim.stop();
		}
	}

	private void resetTitleState() {
		// Hides both feedback texts and resets failCount to 0.
		txtAudioFeedback.setVisibility(View.GONE);
		findView(com.zaltatro.shiqu.R.id.txt_audio_feedback2).setVisibility(View.GONE);
		failCount = 0;
	}

	@Override
	public void onClick(View v) {
		// Each clicked view is disabled for 500 ms so a double tap is not handled twice.
		disableViewTemporarily(v, 500);
		switch (v.getId()) {
		case com.zaltatro.shiqu.R.id.btn_start_identify:
		case com.zaltatro.shiqu.R.id.rl_start_identify_txt:
			// In offline mode, when connected and the guard flag is false, the go-online dialog is
			// shown and the tap stops there; without a connection the flag is cleared and the run
			// goes on without network recognition.
			if (!CommonEnvManager.isOnlineMode()) {
				if (!hasShownClickGuard && AppInfoUtils.isNetworkConnected(getAppContext())) {
					AppInfoUtils.showGoOnlineDialog(getActivity());
					break;
				}
				hasShownClickGuard = false;
			}
			if (txtAudioFeedback.getVisibility() == View.VISIBLE) {
				resetTitleState();
			}
			seeMoreIdentify.setVisibility(View.GONE);
			// A tap during Running acts as stop: isCancelled and isStoppedByUser make onCancel
			// keep the recording as result type 0 and show the cancel UI instead of the failure
			// UI.
			if (identifyState == IdentifyState.Running) {
				setListeningVisibility(View.GONE);
				cancelTimeouts();
				resetTitleState();
				switchMode(currentMode, false);
				isCancelled = true;
				isStoppedByUser = true;
				musicHunter.cancel();
				musicHunter.stop();
				stopTimer();
				DebugLog.logDebug("IdentifyFlow", "点击停止识别");
				Logger2.log("musichunter", "点击停止识别");
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 15));
				break;
			}
			DebugLog.logDebug("IdentifyFlow", "点击开始识别");
			Logger2.log("musichunter", "点击开始识别");
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 12));
			startTime = System.currentTimeMillis();
			startRecognize();
			break;
		case com.zaltatro.shiqu.R.id.txt_audio_feedback: {
			resetTitleState();
			Intent feedback = new Intent(getHostActivity(), FeedBackFragment.class);
			feedback.putExtra("type", 3);
			feedback.putExtra("identifyFaile", true);
			startActivity(feedback);
			break;
		}
		case com.zaltatro.shiqu.R.id.tv_tab1:
			// A tab switch first turns automatic recording off, then onTabChanged stops a running
			// hunt and switchMode saves the mode; in song mode switchMode turns automatic
			// recording back on.
			if (currentMode != 0) {
				currentMode = 0;
				musicHunter.setAutoRecordEnabled(false);
				onTabChanged(0);
				switchMode(0, true);
			}
			break;
		case com.zaltatro.shiqu.R.id.tv_tab2:
			if (currentMode != 1) {
				currentMode = 1;
				musicHunter.setAutoRecordEnabled(false);
				BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.HUM_IDENTIFY_TAB_CLICK));
				onTabChanged(1);
				switchMode(1, true);
			}
			break;
		case com.zaltatro.shiqu.R.id.btn_restart: {
			if (!CommonEnvManager.isOnlineMode() && AppInfoUtils.isNetworkConnected(getAppContext())) {
				AppInfoUtils.showGoOnlineDialog(getActivity());
				break;
			}
			// Clearing the four trace flags lets the next result action send its events again.
			hasTracedNewSearchHum = false;
			hasTracedRecognizeHum = false;
			hasTracedRecognizeSong = false;
			hasTracedNewSearch = false;
			restartIdentify();
			seeMoreIdentify.setVisibility(View.GONE);
			DebugLog.logDebug("IdentifyFlow", "点击重新识别");
			Logger2.log("musichunter", "点击重新识别");
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 14));
			if (currentMode == 0) {
				BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_RESTART));
			} else {
				BackgroundServiceUtil.trace(new SourceTask(getHostActivity(), EasyTraceEvents.HUM_IDENTIFY_RESTART));
			}
			if (System.currentTimeMillis() - resultHolder.showTime <= 5000L) {
			}
			// MSG_RESTART_UI is queued before startRecognize, so the identifying UI is rebuilt on
			// the next main-loop turn while recording already starts.
			startTime = System.currentTimeMillis();
			mainHandler.sendEmptyMessage(MSG_RESTART_UI);
			startRecognize();
			break;
		}
		case com.zaltatro.shiqu.R.id.see_more_identify:
			if (resultSongs != null && resultSongs.size() > 1) {
				if (currentMode == 0) {
					BackgroundServiceUtil.trace(new SourceTask(getActivity(),
							EasyTraceEvents.AUDIO_IDENTIFY_MORE_RESULTS));
				} else {
					BackgroundServiceUtil.trace(new SourceTask(getActivity(),
							EasyTraceEvents.HUM_IDENTIFY_MORE_RESULTS));
				}
				// Copied into an ArrayList because Bundle.putParcelableArrayList takes that type.
				ArrayList<KGSong> more = new ArrayList<KGSong>();
				more.addAll(resultSongs);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("MORE_IDENTIFY_SONGS", more);
				bundle.putInt("MORE_IDENTIFY_TYPE", currentMode);
				IdentifyNavigator.openMoreResults(this, bundle, true);
			}
			break;
		case com.zaltatro.shiqu.R.id.img_favorite:
			// Checks the connection, then online mode, and traces the action even when no song is
			// set. With the switch disabled the toggle runs in saveMusicRunnable on a new Thread,
			// otherwise the launcher handles it.
			if (!AppInfoUtils.isNetworkConnected(getAppContext())) {
				showToastRes(com.zaltatro.android.R.string.no_network);
				break;
			}
			if (!EnvManager.isOnline()) {
				AppInfoUtils.showGoOnlineDialog(getActivity());
				break;
			}
			if (currentMode == 1) {
				traceHumRecognize();
			} else {
				traceSongRecognize();
			}
			if (currentSong != null) {
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 5));
				if (AudioIdentifySwitch.isDisabled()) {
					new Thread(saveMusicRunnable).start();
					break;
				}
				ShiquLauncher.addToFavorite(getActivity(), currentSong);
			}
			break;
		case com.zaltatro.shiqu.R.id.btn_playback:
			if (!AppInfoUtils.isNetworkConnected(getAppContext())) {
				showToastRes(com.zaltatro.android.R.string.no_network);
				break;
			}
			if (!EnvManager.isOnline()) {
				AppInfoUtils.showGoOnlineDialog(getActivity());
				break;
			}
			if (currentSong != null) {
				if (AudioIdentifySwitch.isDisabled()) {
					// If the player already holds this song it is resumed when paused and the
					// player screen opened; otherwise a one-song queue starts at index 0.
					if (PlaybackServiceUtil.comparePlaySongAndInputSong(currentSong)) {
						if (!PlaybackServiceUtil.isPlaying()) {
							PlaybackServiceUtil.play();
						}
						showPlayerFragment(true);
					} else {
						KGSong[] netPlaySongs = { currentSong };
						PlaybackServiceUtil.playAll(getAppContext(), netPlaySongs, 0, -3L, getPlaySourcePath(),
								getHostActivity().getMusicFeesDelegate());
					}
				} else {
					ShiquLauncher.startSongPage(getActivity(), currentSong);
				}
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 3));
				// showResultSongs resets clickCount to 0, so the first play tap per result sends
				// one statistic and each later tap another.
				if (++clickCount > 1) {
					StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 31));
				} else {
					StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 30));
				}
				if (currentMode == 0) {
					traceSongRecognize();
					break;
				}
				traceHumRecognize();
			}
			break;
		case com.zaltatro.shiqu.R.id.btn_audio_download:
			if (currentSong != null) {
				if (AudioIdentifySwitch.isDisabled()) {
					// With the switch disabled the download runs here into the resolved local
					// directory; otherwise the launcher handles it.
					currentSong.setQualityFeeSource(10012);
					String saveDir = SdcardManager.resolvePath("/kugou/down_c/default/");
					downloadSong(currentSong, saveDir);
				} else {
					ShiquLauncher.startDownload(getActivity(), currentSong);
				}
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 4));
				if (currentMode == 0) {
					traceSongRecognize();
					break;
				}
				traceHumRecognize();
			}
			break;
		case com.zaltatro.shiqu.R.id.btn_add:
			if (!AppInfoUtils.isNetworkConnected(getAppContext())) {
				showToastRes(com.zaltatro.android.R.string.no_network);
				break;
			}
			if (!EnvManager.isOnline()) {
				AppInfoUtils.showGoOnlineDialog(getActivity());
				break;
			}
			if (currentMode == 0) {
				traceSongRecognize();
			} else {
				traceHumRecognize();
			}
			if (currentSong != null) {
				if (AudioIdentifySwitch.isDisabled()) {
					// The song is parked in NetMusicCache under this class name, so the
					// vip_state_change broadcast can add it again later.
					List<KGSong> songs = new ArrayList<KGSong>();
					songs.add(currentSong);
					NetMusicCache.getInstance().setFragmentSongs(
							new NetMusicCache.FragmentSongs(getClass().getName(), KGMusic.fromKGSongs(songs)));
					KGSystemUtil.addToPlayList(getHostActivity(), currentSong, -1L, callbackKey);
					break;
				}
				ShiquLauncher.startAddToPlaylist(getActivity(), currentSong, -1L, callbackKey);
			}
			break;
		case com.zaltatro.shiqu.R.id.btn_share:
			if (!AppInfoUtils.isNetworkConnected(getAppContext())) {
				showToastRes(com.zaltatro.android.R.string.no_network);
				break;
			}
			if (!EnvManager.isOnline()) {
				AppInfoUtils.showGoOnlineDialog(getActivity());
				break;
			}
			if (currentSong != null) {
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 7));
				if (currentMode == 0) {
					traceSongRecognize();
				} else {
					traceHumRecognize();
				}
				// splitArtistAndTitle returns the artist at index 0 and the title at index 1 of
				// the display name; the share payload stores them apart, together with the mode
				// and finishTime.
				ShareSong shareSong = ShareSong.fromKGSong(currentSong);
				shareSong.recognizeType = currentMode;
				shareSong.recognizeTime = finishTime;
				String[] nameAndSinger = ArtistMatcher.getInstance(getActivity())
						.splitArtistAndTitle(currentSong.getDisplayName());
				String singerName = nameAndSinger[0];
				String songName = nameAndSinger[1];
				shareSong.trackName = songName;
				shareSong.artistName = singerName;
				ShareUtils.share(getActivity(), shareSong);
			}
			break;
		case com.zaltatro.shiqu.R.id.btn_singer:
			// Offline mode with a connection asks to go online first; no connection at all shows a
			// toast.
			if (NetworkUtils.isOfflineMode(getActivity()) && AppInfoUtils.isNetworkConnected(getActivity())) {
				AppInfoUtils.showGoOnlineDialog(getActivity());
				break;
			}
			if (!AppInfoUtils.isNetworkConnected(getActivity())) {
				showToastRes(com.zaltatro.android.R.string.no_network);
				break;
			}
			if (currentSong != null) {
				DebugLog.logDebug("IdentifyAction", "识别歌曲操作-歌手信息");
				Logger2.log("musichunter", "识别歌曲操作-歌手信息");
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 6));
				if (currentMode == 0) {
					traceSongRecognize();
				} else {
					traceHumRecognize();
				}
				// With the switch enabled the launcher opens the singer page; otherwise a
				// broadcast carries the artist name.
				if (AudioIdentifySwitch.isEnabled()) {
					ShiquLauncher.openSingerInfo(getActivity(), currentSong);
					break;
				}
				String artistName = ArtistMatcher.getInstance(getActivity())
						.splitArtistAndTitle(currentSong.getDisplayName())[0];
				Intent intent = new Intent("com.zaltatro.android.action_singer_detail_open");
				intent.putExtra("singer_search", artistName);
				// Only a positive author id is added to the intent; otherwise only the name extra
				// is sent.
				int singerId = AuthorIdUtil.getAuthorId(currentSong.getHashValue(), 0L, currentSong.getDisplayName());
				if (singerId > 0) {
					intent.putExtra("singer_id_search", singerId);
				}
				BroadcastHelper.sendBroadcast(intent);
			}
			break;
		default:
			break;
		}
	}

	private void traceHumRecognize() {
		// Sends each event at most once: the first action after a result sets the flag, and only
		// the restart click clears it.
		if (!hasTracedRecognizeHum) {
			hasTracedRecognizeHum = true;
			BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.HUM_IDENTIFY_RESULT_ACTION));
		}
		if (!hasTracedNewSearchHum) {
			hasTracedNewSearchHum = true;
			BackgroundServiceUtil.trace(new SourceTask(getActivity(),
					EasyTraceEvents.HUM_IDENTIFY_NEW_SEARCH_ACTION));
		}
	}

	private void traceSongRecognize() {
		if (!hasTracedRecognizeSong) {
			hasTracedRecognizeSong = true;
			BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_RESULT_ACTION));
		}
		if (!hasTracedNewSearch) {
			hasTracedNewSearch = true;
			BackgroundServiceUtil.trace(new SourceTask(getActivity(),
					EasyTraceEvents.AUDIO_IDENTIFY_NEW_SEARCH_ACTION));
		}
	}

	private boolean isMusicHunterRunning() {
		// False while musicHunter has not been created yet.
		return musicHunter != null && musicHunter.isRunning();
	}

	private void onTabChanged(int mode) {
		if (txtAudioFeedback.getVisibility() == View.VISIBLE) {
			resetTitleState();
		}
		DebugLog.logDebug("IdentifyUi", identifyState + "--state");
		// Stops the ripple and, if a hunt is running, stops it as a user stop; isRestarting marks
		// that the stop came from a tab change.
		rippleLayout.setVisibility(View.GONE);
		rippleLayout.stopRipple();
		if (isMusicHunterRunning()) {
			setListeningVisibility(View.GONE);
			cancelTimeouts();
			resetTitleState();
			isCancelled = true;
			isStoppedByUser = true;
			isRestarting = true;
			musicHunter.cancel();
			musicHunter.stop();
			stopTimer();
		}
	}

	private void switchMode(int mode, boolean save) {
		// save persists the choice in GeneralSetting; bindViews passes false so only the look is
		// applied.
		if (save) {
			GeneralSetting.getInstance().setLastMusicHunterSelected(mode);
		}
		if (hasNewResult) {
			hasNewResult = false;
		}
		currentMode = mode;
		if (mode == 0) {
			highlightTab(tvTab1, tvTab2);
			getTitleDelegate().setTitleRes(com.zaltatro.android.R.string.title_audio_identify);
			txtAudioTips.setText(com.zaltatro.android.R.string.audio_identify_tips1);
			ivIdentifyDialog.setImageResource(com.zaltatro.shiqu.R.drawable.kg_audio_identify_dialog);
			btnStartIdentify.setImageDrawable(
					getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
			// In song mode automatic recording restarts only on a saved switch and only when not
			// already recording; humming mode always stops it and turns it off.
			if (save && !musicHunter.isAutoRecording()) {
				musicHunter.setAutoRecordEnabled(true);
				musicHunter.startAutoRecord(currentMode);
			}
		} else {
			highlightTab(tvTab2, tvTab1);
			getTitleDelegate().setTitleRes(com.zaltatro.android.R.string.title_audio_identify_humming);
			txtAudioTips.setText(com.zaltatro.android.R.string.audio_identify_tips2);
			ivIdentifyDialog.setImageResource(com.zaltatro.shiqu.R.drawable.kg_audio_identify_human_dialog);
			btnStartIdentify.setImageDrawable(getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_audio_identify_img));
			musicHunter.stopAutoRecord();
			musicHunter.setAutoRecordEnabled(false);
		}
	}

	private void highlightTab(TextView txtTab1, TextView txtTab2) {
		// The first argument is styled as selected, blue background with white text, and the
		// second as plain blue text without background.
		int darkBg = Color.parseColor("#0091ff");
		txtTab1.setBackgroundColor(darkBg);
		txtTab1.setTextColor(Color.WHITE);
		txtTab2.setBackgroundDrawable(null);
		txtTab2.setTextColor(darkBg);
	}

	private void disableViewTemporarily(View v, int time) {
		final View view = v;
		if (view != null) {
			// The posted runnable re-enables the view after time ms; a null view is ignored.
			view.setEnabled(false);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, time);
		}
	}

	private void showSongResult() {
		// Used on the restore path: shows currentSong from saved state the same way
		// showResultSongs shows a new match, then loads avatar and lyric.
		if (MusicFeesUtils.isSuperQualityEnabled()) {
			currentSong.setCharge(2730);
		}
		currentSong.setSongSource(3);
		resultHolder.show();
		String[] nameAndSinger = ArtistMatcher.getInstance(getActivity())
				.splitArtistAndTitle(currentSong.getDisplayName());
		String artistName = nameAndSinger[0];
		String songName = nameAndSinger[1];
		String songType = currentSong.getSongType();
		if (SongTypeUtil.hasSongType(songType)) {
			songName = songName + " - " + songType;
		}
		// An artist that is a single space, the unknown-singer marker or empty is shown blank and
		// the singer button becomes unclickable.
		if (!artistName.equals(" ") && !artistName.equals("未知歌手") && !TextUtils.isEmpty(artistName)) {
			resultHolder.setTexts(artistName, songName);
			resultHolder.btnSinger.setClickable(true);
		} else {
			resultHolder.setTexts("", songName);
			resultHolder.btnSinger.setClickable(false);
			resultHolder.btnSinger.setSelected(true);
		}
		lyricView.setVisibility(View.GONE);
		// Removing before sending keeps a single load queued.
		mainHandler.removeMessages(MSG_LOAD_SONG_INFO);
		mainHandler.sendEmptyMessage(MSG_LOAD_SONG_INFO);
		rippleLayout.setVisibility(View.GONE);
		rippleLayout.stopRipple();
		btnStartIdentify.setVisibility(View.INVISIBLE);
		rlStartIdentifyTxt.setEnabled(false);
		llTab.setVisibility(View.INVISIBLE);
		txtAudioTips.setVisibility(View.INVISIBLE);
		txtAudioTips3.setVisibility(View.INVISIBLE);
		txtIdentifyingTime.setVisibility(View.INVISIBLE);
		if (needsAnimOffsets()) {
			computeAnimOffsets();
			playResultAnimation();
		}
	}

	private void handleUiMessage(Message msg) {
		// Runs on the main thread for every message MessageHandler receives, including code 0,
		// which falls to the default case here.
		switch (msg.what) {
		case MSG_LOAD_SONG_INFO:
			// The avatar is reset to the default, then the real one loads on the pool; loadLyric
			// starts the lyric fetch whose callback posts MSG_SHOW_LYRIC or MSG_LYRIC_FAIL.
			singerView.setImageResource(com.zaltatro.shiqu.R.drawable.kg_identify_album_default_img);
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					loadSingerAvatar();
				}
			});
			loadLyric(currentSong);
			break;
		case MSG_SHOW_LYRIC:
			// Adds the time since startTime so the lyric catches up with the live audio: a match
			// at 30000 ms shown 8000 ms after startTime starts at 38000.
			offset += System.currentTimeMillis() - startTime;
			DebugLog.logError("IdentifyUi", "" + offset / 1000L);
			lyricView.setVisibility(View.VISIBLE);
			mainHandler.sendEmptyMessage(MSG_UPDATE_LYRIC);
			break;
		case MSG_UPDATE_LYRIC:
			if (currentSong != null) {
				// Advances 60 ms per tick and re-posts every 60 ms while offset is within the
				// song. With duration 200000 and offset 199980, the next step gives 200040, so the
				// time is pinned at 200000 and the loop ends.
				offset += 60L;
				if (currentSong.getDuration() >= offset) {
					lyricManager.setCurrentTime(offset);
					mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_LYRIC, 60L);
				} else {
					lyricManager.setCurrentTime(currentSong.getDuration());
				}
				lyricManager.refresh();
				break;
			}
			// Without a song the lyric view is hidden and the loop stops.
			lyricView.setVisibility(View.GONE);
			break;
		case MSG_SHOW_IDENTIFYING:
			btnStartIdentify.setVisibility(View.VISIBLE);
			startIdentifyAnim();
			DebugLog.logDebug("IdentifyAnim", "hello identifying start");
			rippleLayout.setVisibility(View.VISIBLE);
			rippleLayout.startRipple();
			txtAudioTips3.setVisibility(View.VISIBLE);
			shareAppText2.setVisibility(View.GONE);
			txtAudioTips.setVisibility(View.VISIBLE);
			txtIdentifyingTime.setVisibility(View.VISIBLE);
			ivIdentifyDialog.setVisibility(View.INVISIBLE);
			break;
		case MSG_CANCEL_IDENTIFY:
			// Pending identifying and fail messages are dropped so a late one cannot overwrite the
			// cancel state; setRecordLastSlice is set on the hunter before the UI is reset.
			mainHandler.removeMessages(MSG_SHOW_IDENTIFYING);
			mainHandler.removeMessages(MSG_SHOW_FAIL);
			musicHunter.setRecordLastSlice(true);
			rippleLayout.setVisibility(View.GONE);
			rippleLayout.stopRipple();
			txtAudioTips.setVisibility(View.INVISIBLE);
			txtAudioTips3.setVisibility(View.INVISIBLE);
			// The bottom share text appears only when the upper one is not visible, so exactly one
			// of them shows.
			shareAppText2.setVisibility(shareAppText.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
			txtIdentifyingTime.setVisibility(View.INVISIBLE);
			stopIdentifyAnim();
			showFailedRecognize();
			break;
		case MSG_ADD_FAVORITE_FAIL:
			showToastRes(com.zaltatro.android.R.string.unable_add_like);
			break;
		case MSG_RECOGNIZE_TIMEOUT: {
			// Fires 20000 ms after the request started; the hunter is cancelled and a pending
			// cancel removed, so the failure screen is what remains.
			DebugLog.logError("IdentifyFlow", "计时器结束");
			Logger2.log("musichunter", "计时器结束");
			if (currentMode == 0) {
				BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
						EasyTraceEvents.AUDIO_IDENTIFY_TIMEOUT));
			}
			stopTimer();
			musicHunter.cancel();
			musicHunter.stop();
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
			mainHandler.sendEmptyMessage(MSG_SHOW_FAIL);
			break;
		}
		case MSG_SHOW_FAIL: {
			DebugLog.logDebug("IdentifyAnim", "failcount = " + failCount);
			// Clearing pending cancel, fail and after-fail messages before sending leaves at most
			// one after-fail message queued.
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
			mainHandler.removeMessages(MSG_SHOW_FAIL);
			mainHandler.removeMessages(MSG_AFTER_FAIL);
			mainHandler.sendEmptyMessage(MSG_AFTER_FAIL);
			ivIdentifyDialog.setVisibility(View.VISIBLE);
			ivIdentifyDialog.setImageResource(com.zaltatro.shiqu.R.drawable.kg_audio_identify_fail_dialog);
			// The fail dialog fades from alpha 0 to 1 over 1000 ms, and the start button and its
			// text are enabled again so a new tap can start a run.
			ivIdentifyDialog.setAlpha(0.0F);
			ivIdentifyDialog.animate().alpha(1.0F).setDuration(1000L).start();
			rippleLayout.setVisibility(View.GONE);
			rippleLayout.stopRipple();
			txtAudioTips.setVisibility(View.INVISIBLE);
			txtIdentifyingTime.setVisibility(View.INVISIBLE);
			txtAudioTips3.setVisibility(View.INVISIBLE);
			shareAppText2.setVisibility(shareAppText.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
			btnStartIdentify.setImageDrawable(getResources().getDrawable(com.zaltatro.shiqu.R.drawable.identify_fail_kugou));
			stopIdentifyAnim();
			btnStartIdentify.setEnabled(true);
			rlStartIdentifyTxt.setEnabled(true);
			hasNewResult = true;
			break;
		}
		case MSG_UPDATE_TIME: {
			// The first tick stops the dots timer, which also hides the collecting text, so the
			// seconds counter replaces it once a request is under way.
			if (timer != null) {
				stopTimer();
			}
			// Whole seconds since the request started, truncated: 2999 ms shows 2. The message
			// re-posts itself every 1000 ms until cancelTimeouts removes it.
			int second = (int) ((System.currentTimeMillis() - requestStartTime) / 1000L);
			DebugLog.logDebug("IdentifyUi", "--" + hashCode() + "--" + second);
			txtIdentifyingTime.setText(second + "秒");
			mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000L);
			break;
		}
		case MSG_RESTART_UI:
			// Returns the screen to the identifying look: start button fully opaque and enabled,
			// listening texts and ripple shown, the success animation stopped and the looping one
			// restarted.
			seeMoreIdentify.setVisibility(View.GONE);
			btnStartIdentify.setVisibility(View.VISIBLE);
			btnStartIdentify.setAlpha(1.0F);
			btnStartIdentify.setEnabled(true);
			rlStartIdentifyTxt.setEnabled(true);
			txtAudioTips3.setVisibility(View.VISIBLE);
			txtAudioTips.setVisibility(View.VISIBLE);
			txtIdentifyingTime.setVisibility(View.VISIBLE);
			rippleLayout.setVisibility(View.VISIBLE);
			successAnim.stop();
			startIdentifyAnim();
			ivIdentifyDialog.setVisibility(View.INVISIBLE);
			btnRestart.setVisibility(View.INVISIBLE);
			shareAppText.setVisibility(View.INVISIBLE);
			llTab.setVisibility(View.VISIBLE);
			break;
		case MSG_LYRIC_FAIL:
			// Clears the lyric data in the shared LyricLock and in the view, then shows a default
			// text instead.
			lyricView.setVisibility(View.VISIBLE);
			lyricManager.setLyricData((LyricData) null);
			lyricView.setLyricData(null);
			lyricView.setDefaultMsg(getString(com.zaltatro.android.R.string.appwidget_lrc));
			break;
		default:
			break;
		}
	}

	private void stopTimer() {
		// Cancel and purge drop the dots task and timer becomes null, so a later call skips this
		// block; the collecting text is hidden either way.
		synchronized (timerLock) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
		setListeningVisibility(View.GONE);
	}

	// Pauses the current player and remembers what was playing
	private void pausePlayback() {
		// isPlaybackPaused makes the pause and snapshot happen once per fragment instance;
		// resumePlayback reads it without clearing it.
		if (!isPlaybackPaused) {
			isPlaybackPaused = true;
			// For the FM player the channel id and playing state are saved; otherwise the regular
			// player's song and playing state are.
			if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
				wasPlaying = KGFmPlaybackServiceUtil.isKGFmPlaying();
				fmChannelId = KGFmPlaybackServiceUtil.getKGFmCurrentChannelId();
				if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
					KGFmPlaybackServiceUtil.pauseKGFm();
				}
			} else {
				pausedMusic = new KGMusic();
				pausedMusic.setHashValue(PlaybackServiceUtil.getCurrentHashvalue());
				pausedMusic.setDisplayName(PlaybackServiceUtil.getDisplayName());
				wasPlaying = PlaybackServiceUtil.isPlaying();
				if (PlaybackServiceUtil.isPlaying()) {
					PlaybackServiceUtil.pause();
				}
			}
		}
	}

	// Resumes the paused player if it is still on the same song or channel
	private void resumePlayback() {
		if (isPlaybackPaused) {
			// fmChannelId still at -1 means the regular player was paused. Playback restarts only
			// if the same song is loaded, it was playing, the last slide went left and no
			// play-record or MV event arrived meanwhile.
			if (fmChannelId == -1L) {
				String displayName = PlaybackServiceUtil.getDisplayName();
				String hashValue = PlaybackServiceUtil.getHashvalue();
				if (pausedMusic != null && displayName != null && hashValue != null
						&& displayName.equals(pausedMusic.getDisplayName())
						&& hashValue.equals(pausedMusic.getHashValue()) && wasPlaying && isSlideToLeft
						&& !hasPlayerRecordEvent) {
					PlaybackServiceUtil.play();
				}
			} else if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()
					&& fmChannelId == KGFmPlaybackServiceUtil.getKGFmCurrentChannelId() && wasPlaying
					&& isSlideToLeft && !hasPlayerRecordEvent) {
				// The FM path needs the same channel still current plus the same playing, slide
				// and event conditions.
				KGFmPlaybackServiceUtil.playKGFm();
			}
		}
	}

	private boolean isLayoutReady() {
		DebugLog.logDebug("IdentifyLayout", "isInitLocation");
		// A height or bottom of 0 means that view has not been measured yet.
		return rippleLayout.getHeight() != 0 && btnStartIdentify.getBottom() != 0
				&& resultHolder.resultView.getHeight() != 0;
	}

	private void computeAnimOffsets() {
		// The negative bottom moves the result view fully above its top edge: bottom 800 gives
		// -800. buttonHalfHeight uses int division first, so height 201 gives -100.
		resultUpOffset = -resultHolder.resultView.getBottom();
		buttonHalfHeight = -btnStartIdentify.getHeight() / 2;
		// Raises the button so its bottom lands 45 dp below its parent's top: bottom 1000 px with
		// 45 dp converting to 135 px gives -865.
		buttonUpOffset = -btnStartIdentify.getBottom() + AppInfoUtils.dipToPx(getHostActivity(), 45.0F);
		resetOffset = 0.0F;
	}

	private boolean needsAnimOffsets() {
		// Zero stands for not computed, so a view whose measured bottom or height yields 0 keeps
		// this true.
		return resultUpOffset == 0.0F || buttonHalfHeight == 0.0F || buttonUpOffset == 0.0F;
	}

	// Loads the remaining frames and builds the result show/hide animator sets
	@SuppressLint("NewApi")
	private void playResultAnimation() {
		// The remaining frames load 500 ms later. The pool check matters because onDestroyView may
		// have shut the pool down, and an executor rejects tasks after shutdown.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (threadPool != null && !threadPool.isShutdown()) {
					loadFrames(identifyingFrameIds, identifyingAnim, 200, true);
					loadFrames(humanIdentifyingFrameIds, humanIdentifyingAnim, 200, true);
					loadFrames(successFrameIds, successAnim, 80, true);
					loadFrames(successFrameIds2, successAnim2, 100, true);
				}
			}
		}, 500L);
		btnStartIdentify.setImageDrawable(getResources().getDrawable(com.zaltatro.shiqu.R.drawable.transparent));
		// Hide set: the result slides from 0 up to resultUpOffset while the button fades from 0 to
		// 1, both 600 ms; the start listener drops the title selection and hides the second
		// success animation, and the end listener hides the result view.
		ObjectAnimator resultViewUpAnim = ObjectAnimator.ofFloat(resultHolder.resultView, PROPERTY_TRANSLATION_Y,
				new float[] { 0.0F, resultUpOffset });
		resultViewUpAnim.setDuration(600L);
		ObjectAnimator kugouAlphaHideAnim = ObjectAnimator.ofFloat(btnStartIdentify, PROPERTY_ALPHA,
				new float[] { 0.0F, 1.0F });
		kugouAlphaHideAnim.setDuration(600L);
		resultHideSet = new AnimatorSet();
		resultHideSet.play(resultViewUpAnim).with(kugouAlphaHideAnim);
		resultViewUpAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				resultHolder.txtSong.setSelected(false);
				identifySuccessAnim2.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				resultHolder.hide();
			}
		});
		// Show set: the button rises for 450 ms, then the result slides down while the button
		// returns, both 600 ms, so the whole show takes 1050 ms.
		ObjectAnimator resultViewDownAnim = ObjectAnimator.ofFloat(resultHolder.resultView, PROPERTY_TRANSLATION_Y,
				new float[] { resultUpOffset, 0.0F });
		resultViewDownAnim.setDuration(600L);
		ObjectAnimator resultKugouUpAnim = ObjectAnimator.ofFloat(btnStartIdentify, PROPERTY_TRANSLATION_Y,
				new float[] { 0.0F, buttonUpOffset });
		ObjectAnimator resultKugouDownAnim = ObjectAnimator.ofFloat(btnStartIdentify, PROPERTY_TRANSLATION_Y,
				new float[] { buttonUpOffset, 0.0F });
		resultKugouUpAnim.setDuration(450L);
		resultKugouDownAnim.setDuration(600L);
		resultShowSet = new AnimatorSet();
		resultShowSet.play(resultViewDownAnim).with(resultKugouDownAnim).after(resultKugouUpAnim);
		resultKugouDownAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// At the end of the show the result becomes clickable, the title is selected, the
				// more link appears only for more than one result, and the second success
				// animation starts 300 ms later.
				resultHolder.resultView.setEnabled(true);
				resultHolder.txtSong.setSelected(true);
				if (resultSongs != null && resultSongs.size() > 1) {
					seeMoreIdentify.setVisibility(View.VISIBLE);
				} else {
					seeMoreIdentify.setVisibility(View.GONE);
				}
				btnRestart.setVisibility(View.VISIBLE);
				shareAppText.setVisibility(View.VISIBLE);
				shareAppText2.setVisibility(View.GONE);
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						identifySuccessAnim2.setVisibility(View.VISIBLE);
						identifySuccessAnim2.setBackgroundDrawable(successAnim2);
						successAnim2.start();
						DebugLog.logDebug("IdentifyLayout", "identifySuccessAnim2.start()");
					}
				}, 300L);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// Makes the result visible when the slide begins, as the restore path may reach
				// this with it hidden.
				if (resultHolder.resultView.getVisibility() != View.VISIBLE) {
					resultHolder.show();
				}
			}
		});
	}

	private void loadFrames(final Integer[] ids, final AnimationDrawable animationDrawable, final int time,
			boolean useThread) {
		// A drawable whose frame count already equals the list length is left alone, so repeated
		// calls add no duplicates. With useThread the decoding runs on the pool and the frames are
		// added on the main thread; otherwise both happen on the caller's thread.
		if (animationDrawable != null && animationDrawable.getNumberOfFrames() != ids.length) {
			if (!useThread) {
				for (Integer id : ids) {
					animationDrawable.addFrame(loadDrawable(id.intValue()), time);
				}
			} else {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						Drawable[] drawables = new Drawable[ids.length];
						for (int i = 0; i < ids.length; i++) {
							drawables[i] = loadDrawable(ids[i].intValue());
						}
						addFramesOnUiThread(drawables, time, animationDrawable);
					}
				});
			}
		}
	}

	private void addFramesOnUiThread(final Drawable[] drawables, final int time,
			final AnimationDrawable animationDrawable) {
		// Frames are added on the main thread, where the drawable is drawn and started.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Drawable drawable : drawables) {
					animationDrawable.addFrame(drawable, time);
				}
			}
		});
	}

	private void loadSingerAvatar() {
		// Runs on a pool thread, inserting a local music row first when the hash is unknown. The
		// avatar comes from the cached files of the first local author id; with none cached, or no
		// local id, fetchOnlineAuthorId downloads one and the files for the id it returns are
		// used. Failures are printed and the default image stays.
		String musicHash = currentSong.getHashValue();
		KGMusic music = KGMusicDao.getKGMusicByMusicHash(musicHash);
		if (music == null) {
			KGMusicDao.insertMusic(currentSong.toMusic());
		}
		try {
			List<Integer> idList = AuthorIdUtil.findAuthorIds(currentSong.getHashValue(), 0L,
					currentSong.getDisplayName());
			if (idList != null && idList.size() > 0) {
				int localAId = idList.get(0).intValue();
				List<String> localPathList = LocalAuthorFinder.listLocalAuthorAvatars(localAId);
				if (localPathList != null && localPathList.size() != 0) {
					showSingerAvatar(localPathList.get(0));
				} else {
					int authorId = fetchOnlineAuthorId(currentSong);
					List<String> fileList = LocalAuthorFinder.listLocalAuthorAvatars(authorId);
					if (fileList != null && fileList.size() > 0) {
						showSingerAvatar(fileList.get(0));
					}
				}
			} else {
				int authorId = fetchOnlineAuthorId(currentSong);
				List<String> fileList = LocalAuthorFinder.listLocalAuthorAvatars(authorId);
				if (fileList != null && fileList.size() > 0) {
					showSingerAvatar(fileList.get(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Requests the avatar online and downloads it when not cached yet
	private int fetchOnlineAuthorId(KGSong song) throws Exception {
		// Returns 0 when the request gives no entry. Only the first URL of the first entry is
		// downloaded, synchronously on this thread, and only when no file exists at its save path.
		int authorId = 0;
		List<AvatarPathEntity> avatarPathEntityList = new OnlineAvatarRequest()
				.requestByHash(song.getHashValue(), song.getDisplayName());
		if (avatarPathEntityList != null && avatarPathEntityList.size() > 0) {
			AvatarPathEntity avatarPathEntity = avatarPathEntityList.get(0);
			authorId = avatarPathEntity.getAuthorId();
			List<String> urls = avatarPathEntity.getUrlList();
			if (urls != null && (urls.size() > 0
					&& !FileUtils.isFileExist(AvatarUrlUtil.buildAvatarSavePath(authorId, urls.get(0))))) {
				AvatarDownloadInfo avatarDownEntity = new AvatarDownloadInfo(authorId,
						avatarPathEntity.getAuthorName(), urls.get(0));
				new FullAvatarDownloadTask(avatarDownEntity, null).run();
			}
		}
		return authorId;
	}

	private void showSingerAvatar(String fullScreenPath) {
		// The previous full bitmap is recycled before the next decode, and a failed decode leaves
		// the view unchanged. The scaled copy is width by width, a square taken from the bitmap
		// width.
		if (FileUtils.isFileExist(fullScreenPath)) {
			if (singerBitmap != null && !singerBitmap.isRecycled()) {
				singerBitmap.recycle();
			}
			singerBitmap = BitmapFactory.decodeFile(fullScreenPath);
			if (singerBitmap != null) {
				int width = singerBitmap.getWidth();
				final Bitmap oldScaled = singerBitmapScaled;
				singerBitmapScaled = BitmapUtil.scaleBitmap(singerBitmap, width, width);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (singerBitmapScaled != null) {
							singerView.setImageBitmap(singerBitmapScaled);
						}
						// The old scaled bitmap is recycled only once the view no longer shows it.
						if (oldScaled != null && !oldScaled.isRecycled()) {
							oldScaled.recycle();
						}
					}
				});
			}
		}
	}

	private void adjustSingerViewSize() {
		// Makes the singer view and its holders square using the smaller side: a 600 by 480 view
		// becomes 480 by 480.
		int x = singerView.getWidth();
		int y = singerView.getHeight();
		int size = Math.min(x, y);
		singerView.getLayoutParams().width = size;
		singerView.getLayoutParams().height = size;
		layoutAudioChoice.getLayoutParams().width = size;
		layoutChoice.getLayoutParams().width = size;
		layoutChoice.getLayoutParams().height = size;
		singerView.requestLayout();
		layoutAudioChoice.requestLayout();
	}

	private void startListeningTimer() {
		// stopTimer runs first so only one dots timer exists. Ticks start after 500 ms and repeat
		// every 500 ms, updating the text only while it is visible: dotCounter 4 gives 4 % 3 = 1,
		// two dots.
		stopTimer();
		txtIdentifyingTime.setText("声音采集中");
		setListeningVisibility(View.VISIBLE);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isListeningShowing()) {
							switch (dotCounter++ % 3) {
							case 0:
								txtCollection.setText(".");
								break;
							case 1:
								txtCollection.setText("..");
								break;
							case 2:
								txtCollection.setText("...");
								break;
							default:
								break;
							}
						}
					}
				});
			}
		}, 500L, 500L);
	}

	private boolean isListeningShowing() {
		// Locks on the view object itself, the same monitor setListeningVisibility uses.
		synchronized (txtCollection) {
			return txtCollection.getVisibility() == View.VISIBLE;
		}
	}

	private void setListeningVisibility(final int visibility) {
		synchronized (txtCollection) {
			if (txtCollection != null) {
				// Views may be changed only on the main thread, so a call from another thread
				// posts the change there.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					txtCollection.setVisibility(visibility);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							txtCollection.setVisibility(visibility);
						}
					});
				}
			}
			return;
		}
	}

	private void scheduleTimeouts() {
		// Each pending message is removed before it is sent again, so a repeated request start
		// restarts both clocks instead of stacking them.
		mainHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
		mainHandler.sendEmptyMessageDelayed(MSG_RECOGNIZE_TIMEOUT, RECOGNIZE_TIMEOUT_MS);
		mainHandler.removeMessages(MSG_UPDATE_TIME);
		mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, ONE_SECOND_MS);
	}

	private void cancelTimeouts() {
		// Stops the seconds counter and the timeout; the click stop, the tab change and the
		// listener's end callbacks call it.
		mainHandler.removeMessages(MSG_UPDATE_TIME);
		mainHandler.removeMessages(MSG_RECOGNIZE_TIMEOUT);
	}

	private void handleRecognizeResult(MusicHunterResult hunterResult) {
		if (hunterResult != null) {
			switch (hunterResult.getErrorCode()) {
			// These four error codes are classed as server errors and, in song mode, traced
			// together with the code.
			case 10101:
			case 10102:
			case 20006:
			case 20010:
				errorType = ErrorType.serverError;
				if (currentMode == 0) {
					BackgroundServiceUtil.trace(new EhcTask(getHostActivity(),
							EasyTraceEvents.AUDIO_IDENTIFY_SERVER_ERROR)
							.withEhc(String.valueOf(hunterResult.getErrorCode())));
				}
				break;
			default:
				break;
			}
		}
		// In song mode a no-result event is traced when there is no result or error code 0, unless
		// the run already failed on the client side or timed out.
		if ((hunterResult == null || hunterResult.getErrorCode() == 0) && errorType != ErrorType.clientError
				&& errorType != ErrorType.networkTimeout && currentMode == 0) {
			BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_NO_RESULT));
		}
	}

	private void startRecognize() {
		DebugLog.logInfo("IdentifyFlow", "startTry");
		startListeningTimer();
		Logger2.log("musichunter", "startTry");
		// Network recognition is used only when connected and not in offline mode; otherwise the
		// run only records.
		if (AppInfoUtils.isNetworkConnected(getActivity()) && !NetworkUtils.isOfflineMode(getHostActivity())) {
			musicHunter.setNetworkEnabled(true);
			isNetworkRecording = true;
		} else {
			musicHunter.setNetworkEnabled(false);
			isNetworkRecording = false;
		}
		startTime = System.currentTimeMillis();
		reidentifyRid = -1L;
		// Song mode also enables automatic recording and triggers recognition right after start;
		// humming mode only starts.
		if (currentMode == 0) {
			musicHunter.setAutoRecordEnabled(true);
		}
		musicHunter.start(currentMode);
		if (currentMode == 0) {
			musicHunter.startRecognize();
		}
	}

	private void startRecognizeOnFirstIn() {
		DebugLog.logDebug("IdentifyAuto", "startTryOnFirstIn");
		musicHunter.setAutoRecordEnabled(true);
		musicHunter.startAutoRecord(currentMode);
	}

	private void startRecognizeWithRecord(String savePath) {
		// Re-identifies an existing file: hides the old result, restores the identifying UI and
		// always turns network recognition on.
		resultHolder.hide();
		mainHandler.sendEmptyMessage(MSG_RESTART_UI);
		DebugLog.logDebug("IdentifyAnim", "start with record");
		musicHunter.setNetworkEnabled(true);
		musicHunter.startWithRecord(savePath);
		isNetworkRecording = true;
	}

	private void showFailedRecognize() {
		DebugLog.logDebug("IdentifyAnim", "hello kugou anim start");
		// Restores the idle images of the current mode and fades the hint dialog in over 1000 ms;
		// showStartState uses it for the first screen as well.
		btnStartIdentify.setImageDrawable(isHumMode()
				? getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_audio_identify_img)
				: getResources().getDrawable(com.zaltatro.shiqu.R.drawable.kg_audio_identify_hellokugou_anim_frame_01));
		ivIdentifyDialog.setImageResource(isHumMode() ? com.zaltatro.shiqu.R.drawable.kg_audio_identify_human_dialog
				: com.zaltatro.shiqu.R.drawable.kg_audio_identify_dialog);
		ivIdentifyDialog.setVisibility(View.VISIBLE);
		ivIdentifyDialog.setAlpha(0.0F);
		ivIdentifyDialog.animate().alpha(1.0F).setDuration(1000L).start();
		resultHolder.hide();
	}

	private void showRecognizeError(int errorType) {
		// Type 1 shows the no-network toast; every type then drops a pending cancel and shows the
		// failure UI.
		switch (errorType) {
		case 1:
			showToast(getString(com.zaltatro.android.R.string.no_network));
			break;
		default:
			break;
		}
		mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
		mainHandler.sendEmptyMessage(MSG_SHOW_FAIL);
	}

	@SuppressLint("NewApi")
	private void showResultSongs(List<KGSong> resultSongs, long offset) {
		// The more link counts the other results: three songs show 2.
		if (resultSongs.size() > 1) {
			int count = resultSongs.size() - 1;
			seeMoreIdentify.setText("更多结果(" + count + ")");
		}
		this.resultSongs = resultSongs;
		// Needs a non-empty list; onFinish calls this only when songs are present.
		KGSong song = resultSongs.get(0);
		currentSong = song;
		if (MusicFeesUtils.isSuperQualityEnabled()) {
			currentSong.setCharge(2730);
		}
		currentSong.setSongSource(3);
		this.offset = offset;
		DebugLog.logError("IdentifyUi", "" + this.offset / 1000L);
		String[] nameAndSinger = ArtistMatcher.getInstance(getActivity()).splitArtistAndTitle(song.getDisplayName());
		String artistName = nameAndSinger[0];
		String songName = nameAndSinger[1];
		String songType = song.getSongType();
		if (SongTypeUtil.hasSongType(songType)) {
			songName = songName + " - " + songType;
		}
		if (!artistName.equals(" ") && !artistName.equals("未知歌手") && !TextUtils.isEmpty(artistName)) {
			resultHolder.setTexts(artistName, songName);
			resultHolder.btnSinger.setClickable(true);
		} else {
			resultHolder.setTexts("", songName);
			resultHolder.btnSinger.setClickable(false);
			resultHolder.btnSinger.setSelected(true);
		}
		lyricView.setVisibility(View.GONE);
		mainHandler.removeMessages(MSG_LOAD_SONG_INFO);
		mainHandler.sendEmptyMessage(MSG_LOAD_SONG_INFO);
		DebugLog.logInfo("IdentifyFlow", "tempId: " + reidentifyRid);
		Logger2.log("musichunter", "tempId: " + reidentifyRid);
		// reidentifyRid comes from a re-identify broadcast. Only result type 1 has its stored row
		// marked as a success; any other type just clears the target.
		if (reidentifyRid > 0L) {
			if (resultType == 1) {
				threadPool.execute(new SaveResultTask(true));
			} else {
				reidentifyRid = -1L;
				resultType = -1;
			}
		}
		// Reset so the first play tap of this result sends the first-tap statistic.
		clickCount = 0;
		showIdentifyingResult();
		txtAudioTips.setVisibility(View.INVISIBLE);
		txtIdentifyingTime.setVisibility(View.INVISIBLE);
		StatisticsSender.sendAsync(new FingerprintStatTask(getAppContext(), 33));
		hasResultSongs = true;
		hasNewResult = false;
	}

	private void showNoNetworkDialog() {
		// Built once and reused on later calls.
		if (noNetworkDialog == null) {
			noNetworkDialog = new TipDialog(getHostActivity());
			noNetworkDialog.setTitleVisible(false);
			noNetworkDialog.setButtonMode(0);
			noNetworkDialog.setMessageRes(com.zaltatro.android.R.string.audio_identify_no_network);
			noNetworkDialog.setButtonTextRes(com.zaltatro.android.R.string.dialog_i_have_known);
		}
		noNetworkDialog.show();
	}

	private boolean isSongInFavorites(String musicHash) {
		boolean inFavorites = false;
		// Always false when AudioIdentifySwitch is enabled. Otherwise it checks the same playlist
		// saveMusicRunnable uses, where a positive file order weight means the song is in it.
		if (!AudioIdentifySwitch.isEnabled()) {
			KGMusic music = KGMusicDao.getKgMusicByWhateverHash(musicHash);
			if (music != null) {
				music.setCharge(2730);
				music.setSongSource(3);
				Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
				if (CommonEnvManager.getUserId() == 0 || playlist == null) {
					playlist = KGPlayListDao.getPlaylistById(1L);
				}
				if (PlaylistSongDao.getFileOrderWeightByHash(playlist.getPlaylistId(), musicHash) > 0) {
					inFavorites = true;
				}
			}
		}
		return inFavorites;
	}

	private void registerReceiver() {
		// One receiver handles all filtered actions; it is registered in onActivityCreated and
		// unregistered in onDestroyView.
		resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// This is a re-identify request for a stored recording. rid becomes reidentifyRid, so
				// the outcome updates that row instead of adding one.
				if (action.equals("com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY")) {
					// Starts a re-identify run: the recording's mode is applied and saved,
					// playback is paused through refreshResultView, and the saved file is
					// recognized.
					String savePath = intent.getStringExtra("save_path");
					reidentifyRid = intent.getLongExtra("rid", -1L);
					resultType = intent.getIntExtra("result_type", -1);
					int recordType = intent.getIntExtra("record_type", 0);
					switchMode(recordType, true);
					refreshResultView(true);
					startRecognizeWithRecord(savePath);
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectMgr = (ConnectivityManager) getActivity()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// With no connectivity manager, or neither mobile nor wifi connected, a
					// running hunt is stopped and the no-network error shown; a restored
					// connection is only logged.
					if (connectMgr != null) {
						NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (mobNetInfo != null && mobNetInfo.isConnected()
								|| wifiNetInfo != null && wifiNetInfo.isConnected()) {
							DebugLog.logInfo("IdentifyFlow", "听歌识曲网络恢复");
							Logger2.log("musichunter", "听歌识曲网络恢复");
						} else if (identifyState == IdentifyState.Running) {
							DebugLog.logInfo("IdentifyFlow", "听歌识曲网络断开");
							Logger2.log("musichunter", "听歌识曲网络断开");
							musicHunter.cancel();
							musicHunter.stop();
							stopTimer();
							showRecognizeError(1);
						}
					} else if (identifyState == IdentifyState.Running) {
						DebugLog.logInfo("IdentifyFlow", "听歌识曲网络断开");
						Logger2.log("musichunter", "听歌识曲网络断开");
						musicHunter.cancel();
						musicHunter.stop();
						stopTimer();
						showRecognizeError(1);
					}
				} else if ("android.intent.action.cloudmusic.success".equals(action)) {
					String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
					// Only results tagged with this class name or this instance's tag are handled.
					if (tag.equals(FRAGMENT_NAME) || callbackKey.equals(tag)) {
						// The flag is read twice with different defaults: a missing flag counts as
						// success for onCloudResult but not for the add-to-playlist trace.
						boolean result = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
						boolean isShowDialog = intent.getBooleanExtra(
								"android.intent.action.cloudmusic.success.isshowdialog", true);
						int cloudResult = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
						onCloudResult(result, isShowDialog, cloudResult);
						boolean isSuccess = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag",
								false);
						if (callbackKey.equals(tag) && isSuccess) {
							BackgroundServiceUtil.trace(new SourceTask(getHostActivity(),
									EasyTraceEvents.ADD_TO_PLAYLIST_SUCCESS));
						}
					}
				} else if (action.equals("mv_play_action")
						|| action.endsWith("com.zaltatro.android.actoin.ACTION_AUDION_PLAY_RECORD")) {
					// Remembers a play-record or MV event so resumePlayback does not restart the
					// paused song.
					hasPlayerRecordEvent = true;
				} else if (action.equals("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT")) {
					showPlayerFragment(true);
				} else if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
					NetMusicCache.FragmentSongs fragmentSongWrapper = NetMusicCache.getInstance().getFragmentSongs();
					// Only songs parked by this class are added again, and the cache is cleared
					// afterwards.
					if (fragmentSongWrapper != null
							&& fragmentSongWrapper.getFragmentFullName().equals(getClass().getName())) {
						CloudMusicAdder.getInstance().addMusicsToPlaylist(getHostActivity(),
								fragmentSongWrapper.getSongs(), -1L, new CloudSongCallback() {
									@Override
									public void onAdded() {
										BackgroundServiceUtil.trace(new SourceTask(getHostActivity(),
												EasyTraceEvents.ADD_TO_PLAYLIST_AFTER_VIP));
									}
								}, callbackKey);
						NetMusicCache.getInstance().clear();
					}
				} else if ("com.shiqu.stop.auto.record".equals(intent.getAction())) {
					DebugLog.logDebug("IdentifyAuto", "ACTION_STOP_AUTO_RECORD recieved and stop");
					// Acts only when automatic recording is both enabled and active; clearing
					// hasAutoStartOnFirstIn lets the next onResume start it again.
					if (musicHunter.isAutoRecordEnabled() && musicHunter.isAutoRecording()) {
						hasAutoStartOnFirstIn = false;
						musicHunter.setAutoRecordEnabled(false);
						musicHunter.stopAutoRecord();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY");
		filter.addAction("com.zaltatro.android.update_fav_btn_state");
		filter.addAction("com.zaltatro.android.actoin.ACTION_AUDION_PLAY_RECORD");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.intent.action.cloudmusic.success");
		filter.addAction("com.zaltatro.android.music.playstatechanged");
		filter.addAction("mv_play_action");
		filter.addAction("com.zaltatro.android.cloud_music_delete_success");
		filter.addAction("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT");
		filter.addAction("com.zaltatro.android.action.vip_state_change");
		filter.addAction("com.shiqu.stop.auto.record");
		BroadcastHelper.registerReceiver(resultReceiver, filter);
	}

	public void onCloudResult(boolean result, boolean isShowDialog, int errorCode) {
		// Only a successful result is acted on: audio lists are told to refresh, and
		// MSG_CLOUD_RESULT carries the error code in arg1.
		if (result) {
			BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
			Message message = new Message();
			message.what = MSG_CLOUD_RESULT;
			message.obj = true;
			message.arg1 = errorCode;
			mainHandler.sendMessage(message);
		}
	}

	@Override
	public void onSlideStart(boolean toLeft) {
		// Last slide direction; resumePlayback resumes only after a slide to the left.
		isSlideToLeft = toLeft;
	}

	@Override
	public void onSlideEnd(boolean toLeft) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Timers and timeouts stop, and a running hunt is cancelled and counted as an exit during
		// identification. MSG_CANCEL_IDENTIFY is queued for 1000 ms later and MessageHandler drops
		// it once the fragment is not alive; then the hunter is released and the receiver
		// unregistered before playback resumes.
		stopTimer();
		isFirstCreate = false;
		releaseWakeLock();
		finishTime = 0.0;
		cancelTimeouts();
		DebugLog.logInfo("IdentifyRecord", "onDestroyView");
		Logger2.log("musichunter", "onDestroyView");
		if (identifyState == IdentifyState.Running) {
			DebugLog.logDebug("IdentifyAction", "识别过程中退出页面");
			Logger2.log("musichunter", "识别过程中退出页面");
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 16));
			musicHunter.cancel();
			identifyState = IdentifyState.NotStart;
		}
		mainHandler.sendEmptyMessageDelayed(MSG_CANCEL_IDENTIFY, 1000L);
		musicHunter.release();
		BroadcastHelper.unregisterReceiver(resultReceiver);
		resumePlayback();
		if (lyricManager != null) {
			lyricManager.removeLyricView(lyricView);
		}
		// shouldPostEvent is set by onStop after the first identification that ever finished.
		if (shouldPostEvent) {
			EventBus.getDefault().post(new IdentifyExitEvent());
		}
		releaseAnimations();
		// shutdownNow interrupts running pool tasks and discards queued ones, such as pending
		// record saves.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdownNow();
		}
	}

	private void releaseAnimations() {
		// Cancels both animator sets and stops each animation and the ripple, guarding every
		// object that may never have been created.
		if (resultShowSet != null) {
			resultShowSet.cancel();
		}
		if (resultHideSet != null) {
			resultHideSet.cancel();
		}
		if (helloAnim != null) {
			helloAnim.stop();
		}
		if (identifyingAnim != null) {
			identifyingAnim.stop();
		}
		if (humanIdentifyingAnim != null) {
			humanIdentifyingAnim.stop();
		}
		if (successAnim != null) {
			successAnim.stop();
		}
		if (successAnim2 != null) {
			successAnim2.stop();
		}
		if (rippleLayout != null) {
			rippleLayout.stopRipple();
		}
	}

	@Override
	public void onDestroy() {
		DebugLog.logInfo("IdentifyRecord", "onDestroy");
		Logger2.log("musichunter", "onDestroy");
		super.onDestroy();
		releaseResources();
	}

	// Stores a recording once, uploads it on wifi and trims old recordings
	private void addRecord(RecognizeRecord newRecord) {
		// Runs on a pool thread through AddRecordTask or SaveRecordsTask.
		synchronized (recordLock) {
			ArrayList<RecognizeRecord> allRecord = HunterRecordDao.getRecords();
			if (allRecord != null) {
				for (int i = allRecord.size() - 1; i >= 0; i--) {
					if (allRecord.get(i).getSavePath() != null) {
						Logger2.log("musichunter", " record: " + allRecord.get(i).getSavePath().toLowerCase());
						// Paths are compared ignoring case, and a match returns before insert,
						// upload and trimming. A null save path on newRecord matches no stored
						// record.
						if (newRecord.getSavePath() != null
								&& allRecord.get(i).getSavePath().toLowerCase().equals(newRecord.getSavePath().toLowerCase())) {
							Logger2.log("musichunter", "same record: " + newRecord.getSavePath().toLowerCase());
							return;
						}
					}
				}
			}
			// The type count is the highest count for the record's result type plus one: a maximum
			// of 4 gives 5.
			newRecord.setTypeCount(HunterRecordDao.getMaxResultTypeCount(newRecord.getResultType()) + 1);
			HunterRecordDao.insertRecord(newRecord);
			// Upload is sampled: only on wifi, only with a saved file, and only when isHitPercent
			// hits the configured percent; humming records, record type 1, use their own percent.
			if (!TextUtils.isEmpty(newRecord.getSavePath())
					&& "wifi".equals(AppInfoUtils.getNetworkTypeName(getActivity()))) {
				int percent = ConfigManager.getInstance().getInt(ConfigKeys.AUDIO_IDENTIFY_UPLOAD_PERCENT);
				if (newRecord.getRecordType() == 1) {
					percent = ConfigManager.getInstance().getInt(ConfigKeys.HUM_IDENTIFY_UPLOAD_PERCENT);
					DebugLog.logDebug("IdentifyHum", "上传录音文件到服务器");
				}
				DebugLog.logError("AudioIdentify", "" + percent);
				if (AppInfoUtils.isHitPercent(percent)) {
					threadPool.execute(new UploadRecordTask(newRecord, musicHunter.getMid(), musicHunter.getUid()));
				}
			}
		}
		// Outside the lock, records the DAO returns for offset 50 are removed with their files; a
		// failed file delete is ignored and the row is still deleted.
		ArrayList<RecognizeRecord> deleteRecords = HunterRecordDao.getRecordsWithOffset(50);
		if (deleteRecords != null && deleteRecords.size() > 0) {
			for (RecognizeRecord record : deleteRecords) {
				if (record.getSavePath() != null) {
					try {
						File file = new PathFile(record.getSavePath());
						if (file.exists()) {
							FileUtils.deleteFile(file);
						}
					} catch (Exception e) {
					}
				}
			}
			HunterRecordDao.deleteRecords(deleteRecords);
		}
	}

	private void loadLyric(KGSong song) {
		// The loader and lyric manager are created on first use; the manager is the shared
		// LyricLock instance.
		if (lyricLoader == null) {
			lyricLoader = new LyricLoader();
		}
		if (lyricManager == null) {
			lyricManager = LyricLock.getInstance();
		}
		lyricLoader.loadLyric(song.getArtistName(), song.getTrackName(), null, null, 0, song,
				new LyricFetchCallback());
	}

	private void showStartState() {
		// Pauses playback and prepares the animations, then shows the idle start screen.
		refreshResultView(false);
		showFailedRecognize();
	}

	private void observeLayout(final View view) {
		// The listener removes itself on first layout, so it runs once per observed view; before
		// API 16 only the older remove method exists.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				DebugLog.logDebug("IdentifyLayout", "onGlobalLayout");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				if (view.getId() == com.zaltatro.shiqu.R.id.iv_ripple) {
					DebugLog.logDebug("IdentifyUi",
							"sta---" + btnStartIdentify.getY() + "----rip--" + rippleLayout.getHeight());
					// Centres the ripple 120 dp below the button top: button y 400, 120 dp as 360
					// px and ripple height 600 give 400 + 360 - 300 = 460.
					float y = btnStartIdentify.getY() + AppInfoUtils.dipToPx(getHostActivity(), 120.0F)
							- rippleLayout.getHeight() / 2;
					rippleLayout.setTranslationY(y);
				}
				// Each observed view sends code 0, so the readiness check in MessageHandler runs
				// again after each one is laid out.
				HandlerUtil.sendEmptyMessage(mainHandler, 0);
				if (singerView != null && view.getId() == singerView.getId()) {
					adjustSingerViewSize();
				}
			}
		});
	}

	@Override
	public boolean isShowingBottomBar() {
		return false;
	}

	private void onShareClick() {
		// Shares the app and traces it only in song mode.
		ShiquShareHelper.shareApp(getActivity());
		if (currentMode == 0) {
			BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_SHARE_APP));
		}
	}

	private void onFeedbackClick() {
		// A running hunt is stopped as a user stop before feedback opens, so onCancel shows the
		// cancel UI and keeps the recording as result type 0 if it is kept.
		resetTitleState();
		isCancelled = true;
		isStoppedByUser = true;
		if (musicHunter != null && musicHunter.isRunning()) {
			stopTimer();
			musicHunter.cancel();
			musicHunter.stop();
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
		}
		Intent intent = new Intent(getHostActivity(), FeedBackFragment.class);
		intent.putExtra("canSwipe", false);
		startActivity(intent);
	}

	private void onHistoryClick() {
		// Stops a running hunt the same way as onFeedbackClick, then opens the history screen.
		resetTitleState();
		isCancelled = true;
		isStoppedByUser = true;
		if (musicHunter != null && musicHunter.isRunning()) {
			stopTimer();
			musicHunter.cancel();
			musicHunter.stop();
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
		}
		StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 19));
		if (currentMode == 0) {
			BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_HISTORY_CLICK));
		}
		IdentifyNavigator.openHistory(this, null, true);
	}

	/**
	 * onLyricLoaded hands the data to the shared LyricLock and attaches the view; the visible
	 * change is posted through mainHandler so it runs on the main thread.
	 */
	class LyricFetchCallback implements LyricLoader.Callback {
		@Override
		public void onLyricLoaded(LyricParseResult info) {
			lyricManager.setLyricData(info.lyricData);
			lyricManager.addLyricView(lyricView);
			mainHandler.sendEmptyMessage(MSG_SHOW_LYRIC);
		}

		@Override
		public void onLyricFail(Exception e, int netCode) {
			DebugLog.logError("IdentifyFlow", "下载歌词失败");
			mainHandler.sendEmptyMessage(MSG_LYRIC_FAIL);
		}

		@Override
		public void onLocalLyricLoaded(LyricParseResult info) {
		}

		@Override
		public void onLoadStart() {
		}
	}

	/**
	 * Deletes one recording file; a null path is skipped and a failure is only logged.
	 */
	class DeleteRecordTask implements Runnable {
		String filePath;

		public DeleteRecordTask(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void run() {
			try {
				if (filePath != null) {
					File file = new PathFile(filePath);
					if (file.exists()) {
						FileUtils.deleteFile(file);
					}
				}
			} catch (Exception e) {
				DebugLog.logError("IdentifyFlow", "删除录音失败");
			}
		}
	}

	/**
	 * Updates the stored row of the re-identified recording. The new type count is the highest
	 * count for type 2 on success or type 0 on failure, plus one; both re-identify fields are then
	 * cleared from this pool thread.
	 */
	class SaveResultTask implements Runnable {
		boolean isSuccess = false;

		public SaveResultTask(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

		@Override
		public void run() {
			int resultTypeCount;
			if (isSuccess) {
				resultTypeCount = HunterRecordDao.getMaxResultTypeCount(2) + 1;
			} else {
				resultTypeCount = HunterRecordDao.getMaxResultTypeCount(0) + 1;
			}
			HunterRecordDao.updateRecordResult(reidentifyRid, isSuccess, resultTypeCount);
			reidentifyRid = -1L;
			resultType = -1;
		}
	}

	/**
	 * Moves addRecord onto the pool.
	 */
	class AddRecordTask implements Runnable {
		RecognizeRecord record;

		public AddRecordTask(RecognizeRecord record) {
			this.record = record;
		}

		@Override
		public void run() {
			addRecord(record);
		}
	}

	/**
	 * Only logs what comes back; header and content errors are ignored, the body is decoded as
	 * UTF-8, and the response is checked with the JSON rule.
	 */
	class UploadCallback implements ResponseHandler<Object> {
		@Override
		public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
		}

		@Override
		public void onContentException(int netException, String url, int statusCode, byte[] content) {
		}

		@Override
		public void setContext(byte[] data) {
			try {
				DebugLog.logDebug("AudioIdentify", new String(data, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				DebugLog.logDebug("AudioIdentify", e.toString());
			}
		}

		@Override
		public void getResponseData(Object t) {
			DebugLog.logDebug("AudioIdentify", t.toString());
		}

		@Override
		public CheckRule getResponseType() {
			return CheckRule.jsonRule;
		}
	}

	/**
	 * Builds the upload request from the recording and the hunter's mid and uid; any exception is
	 * logged and the upload dropped.
	 */
	class UploadRecordTask implements Runnable {
		RecognizeRecord record;
		String mid;
		String uid;

		public UploadRecordTask(RecognizeRecord record, String mid, String uid) {
			this.record = record;
			this.mid = mid;
			this.uid = uid;
		}

		@Override
		public void run() {
			AudioIdentifyRequest requestPackage = new AudioIdentifyRequest(record, mid, uid);
			try {
				RequestHelper.getInstance().request(requestPackage, new UploadCallback());
			} catch (Exception e) {
				DebugLog.logInfo("AudioIdentify", "用户上传录音失败，失败原因：" + e.getMessage());
			}
		}
	}

	/**
	 * The song list is copied at construction, so later changes to the caller's list do not reach
	 * the task; startTime and finishTime are read when it runs.
	 */
	class SaveRecordsTask implements Runnable {
		ArrayList<KGSong> songs = new ArrayList<KGSong>();
		String savePath;
		int recordType;

		public SaveRecordsTask(ArrayList<KGSong> songs, String savePath, int recordType) {
			this.songs.addAll(songs);
			this.savePath = savePath;
			this.recordType = recordType;
		}

		@Override
		public void run() {
			ArrayList<RecognizeRecord> tempRecords = RecognizeRecord.buildRecords(songs, startTime, finishTime);
			synchronized (recordLock) {
				for (RecognizeRecord record : tempRecords) {
					// A matching record is deleted and inserted again, so a repeated match keeps
					// one fresh row.
					if (HunterRecordDao.hasRecord(record)) {
						DebugLog.logInfo("IdentifyRecord", "containsRecorded");
						Logger2.log("musichunter", "containsRecorded");
						HunterRecordDao.deleteRecord(record);
					}
					DebugLog.logInfo("IdentifyRecord", "insertSingleRecord");
					Logger2.log("musichunter", "insertSingleRecord");
					HunterRecordDao.insertRecord(record);
				}
			}
			// The recording itself is stored as a separate record with result type 2 when a file
			// exists.
			if (savePath != null) {
				addRecord(RecognizeRecord.createRecord(startTime, savePath, 2, recordType));
			}
		}
	}

	/**
	 * Holds the result panel's views; showTime records when the panel was last shown.
	 */
	class SingleResultHolder {
		View resultView;
		ImageButton btnPlayback;
		LinearLayout btnDownload;
		LinearLayout btnAdd;
		LinearLayout btnShare;
		LinearLayout btnSinger;
		TextView txtSinger;
		TextView txtSong;
		long showTime;

		void setTexts(String singerName, String songName) {
			txtSinger.setText(singerName);
			txtSong.setText(songName);
		}

		void show() {
			resultView.setVisibility(View.VISIBLE);
			showTime = System.currentTimeMillis();
		}

		void hide() {
			resultView.setVisibility(View.GONE);
		}

		void bindClicks(View.OnClickListener listener) {
			btnPlayback.setOnClickListener(listener);
			btnDownload.setOnClickListener(listener);
			btnShare.setOnClickListener(listener);
			btnAdd.setOnClickListener(listener);
			btnSinger.setOnClickListener(listener);
		}
	}

	/**
	 * Why a run ended; clientError and networkTimeout suppress the no-result trace in
	 * handleRecognizeResult.
	 */
	private enum ErrorType {
		clientError, serverError, noError, networkTimeout
	}

	/**
	 * Running lasts from onStart to an end callback; SingleSuccess follows a shown match and is
	 * also set when restoring one.
	 */
	private enum IdentifyState {
		NotStart, Running, Failure, MultipleSuccess, SingleSuccess
	}

	/**
	 * Receives MusicHunter's callbacks; each end callback clears the timeouts and moves
	 * identifyState, and UI work goes through mainHandler.
	 */
	private class MusicHunterListener implements OnMusicHunterListener {
		@Override
		public void onInitFail() {
			Logger2.log("musichunter", "听歌识曲初始化失败！");
			// An init failure is handled as a client error and ends with the cannot-record dialog.
			identifyState = IdentifyState.NotStart;
			errorType = ErrorType.clientError;
			cancelTimeouts();
			musicHunter.stop();
			stopTimer();
			onCantRecord();
		}

		@Override
		public void onStart() {
			DebugLog.logDebug("IdentifyFlow", "onStart");
			Logger2.log("musichunter", "onStart");
			identifyState = IdentifyState.Running;
			errorType = ErrorType.noError;
			DebugLog.logDebug("IdentifyAuto", "onstart mstate = " + String.valueOf(identifyState));
			// Both players are paused directly here, without the snapshot pausePlayback takes, so
			// resumePlayback restores only what refreshResultView paused.
			if (PlaybackServiceUtil.isPlaying()) {
				PlaybackServiceUtil.pause();
			}
			if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
				KGFmPlaybackServiceUtil.pauseKGFm();
			}
			// Flags left by a previous stop or tab change are cleared for the new run.
			isStoppedByUser = false;
			isRestarting = false;
			startTime = System.currentTimeMillis();
			mainHandler.sendEmptyMessage(MSG_SHOW_IDENTIFYING);
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
			mainHandler.removeMessages(MSG_UPDATE_LYRIC);
			startListeningTimer();
		}

		@Override
		public void onVolume(double volume) {
		}

		@Override
		public void onCancel(String savePath, int recordType) {
			DebugLog.logDebug("IdentifyFlow", "onCancel");
			Logger2.log("musichunter", "onCancel");
			identifyState = IdentifyState.NotStart;
			cancelTimeouts();
			// A user stop shows the cancel state; any other cancel shows the failure state.
			if (isStoppedByUser) {
				mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
				mainHandler.sendEmptyMessage(MSG_CANCEL_IDENTIFY);
			} else {
				mainHandler.removeMessages(MSG_SHOW_FAIL);
				mainHandler.sendEmptyMessage(MSG_SHOW_FAIL);
			}
			// A positive reidentifyRid means this run re-identifies a stored recording, whose row is
			// updated separately, so no new row is added. Otherwise, a run longer than 2000 ms
			// with a path is kept, with result type 0 when cancelled and 1 otherwise. Shorter or
			// pathless runs have their file deleted.
			if (reidentifyRid <= 0L) {
				if (System.currentTimeMillis() - startTime > 2000L && savePath != null) {
					threadPool.execute(new AddRecordTask(RecognizeRecord.createRecord(startTime, savePath,
							isCancelled ? 0 : 1, recordType)));
					isCancelled = false;
				} else {
					threadPool.execute(new DeleteRecordTask(savePath));
				}
			}
			if (isRestarting) {
			}
		}

		@Override
		public void onStop(int fngerCount) {
			DebugLog.logDebug("IdentifyFlow", "onStop");
			Logger2.log("musichunter", "onStop");
			cancelTimeouts();
			// The first identification that ever finishes sets shouldPostEvent, making
			// onDestroyView post an exit event.
			if (GeneralSetting.getInstance().isFirstIdentifyFinish()) {
				GeneralSetting.getInstance().setFirstIdentifyFinish(false);
				shouldPostEvent = true;
			}
			StatisticsSender.sendAsync(new FingerprintStatTask(KGApplication.getContext(), 36, fngerCount));
		}

		@Override
		public void onFinish(boolean network, MusicHunterResult hunterResult, long offset, String savePath, int time,
				int recordType) {
			DebugLog.logInfo("IdentifyFlow", "onFinish1");
			Logger2.log("musichunter", "onFinish1");
			cancelTimeouts();
			long currentTime = System.currentTimeMillis();
			// Without network the run was a plain recording and goes to onRecordEnd.
			if (network) {
				DebugLog.logInfo("IdentifyFlow", "onFinish2");
				Logger2.log("musichunter", "onFinish2");
				NetworkRecord data = new NetworkRecord();
				data.setType(58);
				BillSongPage result;
				if (hunterResult != null) {
					result = hunterResult.getSongPage();
				} else {
					result = null;
				}
				boolean successedIdentify = true;
				if (hunterResult != null && result != null && result.getSongs() != null
						&& result.getSongs().size() != 0) {
					if (result.getSongs().size() >= 1) {
						failCount = 0;
						DebugLog.logInfo("IdentifyFlow", "精确识别");
						Logger2.log("musichunter", "精确识别");
						StatisticsSender.sendAsync(new FingerprintStatTask(KGApplication.getContext(), 18));
						StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 2, musicHunter.getUid()));
						data.setResultState(1);
						identifyState = IdentifyState.SingleSuccess;
						errorType = ErrorType.noError;
						DebugLog.logInfo("IdentifyRecord", "request time: " + (currentTime - requestStartTime));
						long times;
						// A request of 1000 ms or less is reported as 1100. finishTime keeps one
						// decimal through whole-number division: 3456 ms gives 34, then 3.4
						// seconds; 800 ms gives 1.1.
						if (currentTime - requestStartTime > 1000L) {
							times = currentTime - requestStartTime;
						} else {
							times = 1100L;
						}
						finishTime = times / 100L / 10.0;
						StatisticsSender.sendAsync(new FingerprintStatTask(getAppContext(), 35,
								(currentTime - startTime) / 1000L));
						showResultSongs(result.getSongs(), offset);
						ArrayList<KGSong> songs = new ArrayList<KGSong>(1);
						songs.add(result.getSongs().get(0));
						// Only the first song is saved as a record.
						threadPool.execute(new SaveRecordsTask(songs, savePath, recordType));
						if (currentMode == 0) {
							BackgroundServiceUtil.trace(new SourceTask(getActivity(),
									EasyTraceEvents.AUDIO_IDENTIFY_SUCCESS));
							BackgroundServiceUtil.trace(new SourceTask(getActivity(),
									EasyTraceEvents.AUDIO_IDENTIFY_RESULT_SHOW));
						} else {
							BackgroundServiceUtil.trace(new SourceTask(getActivity(),
									EasyTraceEvents.HUM_IDENTIFY_SUCCESS));
							// In humming mode two or more results are traced as a multiple match.
							if (result.getSongs().size() >= 2) {
								BackgroundServiceUtil.trace(new SourceTask(getActivity(),
										EasyTraceEvents.HUM_IDENTIFY_MULTIPLE_RESULTS));
							}
						}
					} else {
						failCount = 0;
						StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 2));
						data.setResultState(1);
						identifyState = IdentifyState.MultipleSuccess;
						errorType = ErrorType.noError;
						ArrayList<KGSong> songs = result.getSongs();
						for (int i2 = 0; i2 < songs.size(); i2++) {
							if (MusicFeesUtils.isSuperQualityEnabled()) {
								songs.get(i2).setCharge(2730);
							}
							songs.get(i2).setSongSource(3);
						}
						threadPool.execute(new SaveRecordsTask(songs, savePath, recordType));
					}
				} else {
					DebugLog.logInfo("IdentifyFlow", "没有识别结果");
					Logger2.log("musichunter", "没有识别结果");
					successedIdentify = false;
					StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 8, musicHunter.getUid()));
					musicHunter.stop();
					stopTimer();
					data.setResultState(0);
					ExceptionData e = new ExceptionData(3);
					// The exception type reflects the failure: timeout, error response, or no
					// response at all.
					if (hunterResult != null && hunterResult.hasException()) {
						e.setContent(hunterResult.getExceptionMessage());
						if (hunterResult.isTimeout()) {
							e.setEid(ExceptionTypes.RESPONSE_EXCEPTION);
							StatisticsSender.sendAsync(new SendPolicy(getActivity(), e));
						} else {
							e.setEid(ExceptionTypes.RESPONSE_ERROR);
							StatisticsSender.sendAsync(new SendPolicy(getActivity(), e));
						}
					} else {
						e.setEid(ExceptionTypes.NO_RESPONSE);
						StatisticsSender.sendAsync(new SendPolicy(getActivity(), e));
					}
					handleRecognizeResult(hunterResult);
					// showRecognizeError with 0 shows the failure UI; onFailRecognize stores the
					// recording and updates a re-identified row.
					showRecognizeError(0);
					onFailRecognize(savePath, recordType);
				}
				if (successedIdentify) {
					String hashValue = "";
					if (result.getSongs() != null && result.getSongs().get(0) != null) {
						hashValue = result.getSongs().get(0).getHashValue();
					}
					// Timing events per mode: total time from startTime and request time from
					// requestStartTime, tagged with the first song's hash.
					if (currentMode == 0) {
						CommonServiceUtil.postponeStatisticsTask(new HashedTimedEvent(KGCommonApplication.getContext(),
								currentTime - startTime, hashValue, EasyTraceEvents.AUDIO_IDENTIFY_TOTAL_TIME));
						CommonServiceUtil.postponeStatisticsTask(new TimedFunctionEvent(
								KGCommonApplication.getContext(), currentTime - requestStartTime,
								EasyTraceEvents.AUDIO_IDENTIFY_REQUEST_TIME));
					} else {
						CommonServiceUtil.postponeStatisticsTask(new HashedTimedEvent(KGCommonApplication.getContext(),
								currentTime - startTime, hashValue, EasyTraceEvents.HUM_IDENTIFY_TOTAL_TIME));
						CommonServiceUtil.postponeStatisticsTask(new TimedFunctionEvent(
								KGCommonApplication.getContext(), currentTime - requestStartTime,
								EasyTraceEvents.HUM_IDENTIFY_REQUEST_TIME));
					}
				}
				StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(getActivity(), data));
			} else {
				onRecordEnd(savePath, recordType);
			}
		}

		@Override
		public void onDisconnectServer() {
			DebugLog.logInfo("IdentifyFlow", "onDisconnectServer");
			Logger2.log("musichunter", "onDisconnectServer");
			// A server disconnect ends the run with a toast, the failure UI and statistics.
			identifyState = IdentifyState.NotStart;
			cancelTimeouts();
			musicHunter.stop();
			stopTimer();
			ToastUtil.showToast(getHostActivity(), com.zaltatro.android.R.string.network_error);
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
			mainHandler.sendEmptyMessage(MSG_SHOW_FAIL);
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 10));
			NetworkRecord data = new NetworkRecord();
			data.setType(58);
			data.setResultState(0);
			StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(getActivity(), data));
			StatisticsSender.sendAsync(new SendPolicy(getActivity(),
					new ExceptionData(3, ExceptionTypes.DISCONNECT_SERVER)));
		}

		@Override
		public void onNotConnect() {
			DebugLog.logInfo("IdentifyFlow", "onNotConnect");
			Logger2.log("musichunter", "onNotConnect");
			// The hunter is stopped only if a run had begun; no failure UI is posted here, only a
			// toast.
			if (identifyState != IdentifyState.NotStart) {
				musicHunter.stop();
			}
			stopTimer();
			identifyState = IdentifyState.NotStart;
			cancelTimeouts();
			ToastUtil.showToast(getHostActivity(), com.zaltatro.android.R.string.network_error);
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 9));
			NetworkRecord data = new NetworkRecord();
			data.setType(58);
			data.setResultState(0);
			StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(getActivity(), data));
			StatisticsSender.sendAsync(new SendPolicy(getActivity(),
					new ExceptionData(3, ExceptionTypes.NOT_CONNECTED)));
		}

		public void onRecordEnd(String savePath, int recordType) {
			DebugLog.logInfo("IdentifyFlow", "onRecordEnd");
			Logger2.log("musichunter", "onRecordEnd");
			identifyState = IdentifyState.NotStart;
			cancelTimeouts();
			// Acts only if the run was offline or the network is gone now: the file is stored as
			// result type 1, the no-network dialog shown and the cancel UI posted. Otherwise only
			// state and timeouts are reset.
			if (!isNetworkRecording || !NetworkUtils.isNetworkAvailable(getAppContext())) {
				musicHunter.stop();
				stopTimer();
				DebugLog.logInfo("IdentifyFlow", "单纯录音结束");
				Logger2.log("musichunter", "单纯录音结束");
				showNoNetworkDialog();
				threadPool.execute(new AddRecordTask(RecognizeRecord.createRecord(startTime, savePath, 1,
						recordType)));
				mainHandler.sendEmptyMessage(MSG_CANCEL_IDENTIFY);
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 22));
			}
		}

		public void onFailRecognize(String savePath, int recordType) {
			DebugLog.logInfo("IdentifyFlow", "onFailRecognize");
			Logger2.log("musichunter", "onFailRecognize");
			identifyState = IdentifyState.NotStart;
			cancelTimeouts();
			// failCount grows only when a recording file exists, which is then stored with result
			// type 0.
			if (savePath != null) {
				DebugLog.logInfo("IdentifyFlow", "识别失败，存入数据库,保存路径是" + savePath);
				failCount = failCount + 1;
				DebugLog.logDebug("IdentifyPool", new StringBuilder().append(threadPool == null).append("").toString());
				threadPool.execute(new AddRecordTask(RecognizeRecord.createRecord(startTime, savePath, 0,
						recordType)));
				StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 20));
			} else {
				DebugLog.logInfo("IdentifyFlow", "识别失败已有录音失败");
				Logger2.log("musichunter", "识别失败已有录音失败");
			}
			DebugLog.logInfo("IdentifyFlow", "tempId: " + reidentifyRid);
			Logger2.log("musichunter", "tempId: " + reidentifyRid);
			// A re-identified row is marked failed only for result type 1; other types just clear
			// the fields.
			if (reidentifyRid > 0L) {
				if (resultType == 1) {
					threadPool.execute(new SaveResultTask(false));
				} else {
					reidentifyRid = -1L;
					resultType = -1;
				}
			}
			// Pending identifying and cancel messages are dropped so the failure UI is what
			// remains.
			mainHandler.removeMessages(MSG_SHOW_IDENTIFYING);
			mainHandler.removeMessages(MSG_CANCEL_IDENTIFY);
			mainHandler.sendEmptyMessage(MSG_SHOW_FAIL);
		}

		@Override
		public void onNoStorage() {
			// Missing storage cancels the run as a client error with a toast and statistics.
			identifyState = IdentifyState.NotStart;
			errorType = ErrorType.clientError;
			musicHunter.cancel();
			musicHunter.stop();
			stopTimer();
			cancelTimeouts();
			showToastRes(com.zaltatro.android.R.string.audio_identify_no_storage);
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 21));
			if (currentMode == 0) {
				BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_RECORD_FAIL));
			}
		}

		@Override
		public void onRecognizeOnline() {
			DebugLog.logInfo("IdentifyFlow", "onRecognizeOnline");
			Logger2.log("musichunter", "onRecognizeOnline");
			StatisticsSender.sendAsync(new FingerprintStatTask(getActivity(), 32));
			DebugLog.logError("IdentifyFlow", "請求總數+1");
			Logger2.log("musichunter", "請求總數+1");
		}

		@Override
		public void onCantRecord() {
			// Resets failCount and builds and shows a new dialog on each call; in song mode the
			// record failure is traced.
			failCount = 0;
			errorType = ErrorType.clientError;
			TipDialog dialog = new TipDialog(getHostActivity());
			dialog.setMessageRes(com.zaltatro.android.R.string.audio_identifying_cant_record_tip);
			dialog.setTitleVisible(false);
			dialog.setButtonMode(1);
			dialog.setButtonText("我知道了");
			dialog.show();
			if (currentMode == 0) {
				BackgroundServiceUtil.trace(new SourceTask(getActivity(), EasyTraceEvents.AUDIO_IDENTIFY_RECORD_FAIL));
			}
		}

		@Override
		public void onRequestStart() {
			// Timeouts and the seconds counter start only with a connection; without one the run
			// has no 20000 ms timeout.
			requestStartTime = System.currentTimeMillis();
			if (AppInfoUtils.isNetworkConnected(KGCommonApplication.getContext())) {
				if (currentMode == 0) {
					BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
							EasyTraceEvents.AUDIO_IDENTIFY_REQUEST));
				} else {
					BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
							EasyTraceEvents.HUM_IDENTIFY_REQUEST));
				}
				scheduleTimeouts();
			}
		}

		@Override
		public void onNetworkTimeout() {
			// Marks the run as timed out so handleRecognizeResult skips the no-result trace.
			errorType = ErrorType.networkTimeout;
			if (currentMode == 0) {
				BackgroundServiceUtil.trace(new SourceTask(KGApplication.getContext(),
						EasyTraceEvents.AUDIO_IDENTIFY_TIMEOUT));
			}
		}
	}

	/**
	 * The lyric view is set not to slide, so these return 0 and ignore slide events.
	 */
	class SlideListener implements SlideLyricView.SlidingListener {
		@Override
		public long getCurrentTime() {
			return 0L;
		}

		@Override
		public long getDuration() {
			return 0L;
		}

		@Override
		public void onSlideEnd() {
		}

		@Override
		public void onSlideTo(long time) {
		}
	}

	private static class MessageHandler extends Handler {
		/**
		 * A weak reference lets delayed messages, such as the cancel queued by onDestroyView, not
		 * keep the fragment alive; messages for a collected or non-alive fragment are dropped.
		 */
		private final WeakReference<NewAudioIdentifyFragment> fragmentRef;

		public MessageHandler(NewAudioIdentifyFragment fragment) {
			fragmentRef = new WeakReference<NewAudioIdentifyFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			NewAudioIdentifyFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.isAlive()) {
				switch (msg.what) {
				case 0:
					// wait until the layout is measured and the hello frames are loaded
					if (fragment.isLayoutReady()) {
						// Layout ready but frames still loading retries every 50 ms; when the
						// layout is not ready nothing is retried here and the next observed layout
						// sends code 0 again. Once ready, a restored result is shown, otherwise
						// the start screen.
						if (fragment.helloAnim.getNumberOfFrames() == fragment.helloFrameIds.length) {
							if (fragment.shouldShowResult) {
								fragment.showSongResult();
								break;
							}
							fragment.showStartState();
							break;
						}
						sendEmptyMessageDelayed(0, 50L);
					}
					break;
				default:
					break;
				}
				// Every message, code 0 included, then reaches handleUiMessage.
				fragment.handleUiMessage(msg);
			}
		}
	}
}
