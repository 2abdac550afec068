/*
 * Lists saved recordings, plays them back, and lets the user delete them or send one off to be
 * identified again. On creation it builds the adapter and asks a RecordDeletePresenterImpl to load
 * records, which come back through showRecords. Deletes confirmed in the dialog also go through
 * the presenter and return as removeRecord or clearRecords. Tapping a row plays or stops the file
 * through a lazily created PcmPlayer, whose callbacks post to the handler so the adapter's playing
 * marker is cleared there. onDestroyView drops pending plays, releases the player and detaches the
 * presenter.
 */
package com.zaltatro.android.audioidentify.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.R;
import com.zaltatro.android.audioidentify.adapter.HistoryAdapter;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.menu.MenuItemListener;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.dialog8.popdialogs.ConfirmDialog;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.HunterRecordDao.RecordType;
import com.zaltatro.framework.musichunter.fp2013.PcmPlayer;
import com.zaltatro.framework.statistics.kpi.FingerprintStatTask;

import java.util.ArrayList;

public class AudioIdentifyHistoryRecordFragment extends AudioIdentifyHistoryBaseFragment implements RecordDeleteView, PcmPlayer.PlayerListener {

	/**
	 * Created on the first row tap by initPlayer and released and nulled in onDestroyView, so
	 * removeRecord and clearRecords check for null before using it.
	 */
	private PcmPlayer player;

	/**
	 * Minimum AudioTrack buffer sizes for 16-bit mono at 8000 Hz and 16000 Hz; set by initPlayer
	 * and paired with the matching rate in each play call.
	 */
	int narrowBufferSize;
	int wideBufferSize;

	private RecordDeletePresenter recordPresenter;

	/**
	 * Message codes for the handler: refreshMessage clears the playing marker, and playMessage
	 * starts a file queued by a row tap.
	 */
	private final int refreshMessage = 1;
	private final int playMessage = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshMessage:
				historyAdapter.clearPlayingPosition();
				historyAdapter.notifyDataSetChanged();
				break;
			case playMessage:
				// The path in obj only acts as a presence check; the record to play is read again
				// from the adapter at position arg1.
				if(msg.obj != null) {
					RecognizeRecord record = historyAdapter.getRecord(msg.arg1);
					// Record type 0 plays at 8000 Hz with the narrow buffer, and any other type
					// plays at 16000 Hz with the wide one.
					if (record.getRecordType() == 0) {
						player.play(record.getSavePath(), narrowBufferSize, 8000);
					}
					else {
						player.play(record.getSavePath(), wideBufferSize, 16000);
					}
					historyAdapter.setPlayingPosition(msg.arg1);
					historyAdapter.notifyDataSetChanged();

					StatisticsSender.sendAsync(new FingerprintStatTask(getAppContext(), 34));
				}
			}
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		historyAdapter = new HistoryAdapter(this, new RecordMenuClickListener());
		historyAdapter.setDisplayMode(RecordType.Record);

		recordPresenter = new RecordDeletePresenterImpl(this);
		// Records arrive asynchronously through showRecords, which is where the adapter is
		// attached to the list.
		recordPresenter.loadRecords();
	}

	@Override
	public void onPositionChanged(final int position, final long rid) {
		final ConfirmDialog dialog = new ConfirmDialog(
				getActivityContext());
		dialog.setTitle("删除录音");
		// a position of -1 stands for deleting all records
		if (position != -1) {
			dialog.setMessage("你确定删除'"
					+ getResultText(historyAdapter.getRecord(position)
							.getResultType()) + "'?");
		} else {
			dialog.setMessage("你确定删除所有录音?");
		}

		dialog.setOnDialogClickListener(new PopDialogListener() {
			@Override
			public void onNegativeClick() {
			}

			@Override
			public void onPositiveClick() {
				DebugLog.logInfo("kdoe", "position: " + position);
				if (position != -1) {

					// A single delete also passes the record so the presenter can remove its audio
					// file along with the database row.
					recordPresenter.deleteRecord(rid, position, historyAdapter.getRecord(position));
				} else if(historyAdapter.getCount() == 0) {
					showToast(R.string.audio_identify_no_records);
				} else {
					recordPresenter.deleteAllRecords();
				}
			}

			@Override
			public void onOptionClick(OptionRow row){
			}
		});
		dialog.show();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing a pending playMessage first keeps a delayed play from running against the
		// player that is about to be nulled.
		handler.removeMessages(playMessage);
		if(player != null) {
			player.mute();
			player.stop();
			player.release();
			player = null;
		}
		if(recordPresenter != null){
			// Detaching makes the presenter unsubscribe its pending work and drop its view
			// reference.
			recordPresenter.detachView();
		}
	}

	/**
	 * Maps result type 1 to the unknown label, 2 to success, and any other value to failure; the
	 * confirm message for a single delete uses it.
	 */
	private String getResultText(int resultValue) {
		if (resultValue == 1) {
			return getAppContext().getString(R.string.audio_identify_unknown_chip);
		} else if (resultValue == 2) {
			return getAppContext().getString(
					R.string.audio_identify_success_chip);
		} else {
			return getAppContext().getString(R.string.audio_identify_failure_chip);
		}
	}

	/**
	 * Buffer sizes and the player are set up only while player is null, so this runs on the first
	 * tap and again after onDestroyView has released the player.
	 */
	private void initPlayer() {
		if (player == null) {
			narrowBufferSize = AudioTrack.getMinBufferSize(
					8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			wideBufferSize = AudioTrack.getMinBufferSize(
					16000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			player = new PcmPlayer(this);
		}
	}

	class RecordMenuClickListener implements MenuItemListener {
		@Override
		public void onMenuItemClick(MenuItem item, int position, View view) {
			int id = item.getItemId();
			// Taps on a position the adapter has no record for are ignored.
			if (historyAdapter.getRecord(position) != null) {
				if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_history_identify) {
					StatisticsSender.sendAsync(new FingerprintStatTask(
							getActivity(),
							23));

					RecognizeRecord record = historyAdapter.getRecord(position);
					// Identification is offered again only if the saved file still exists;
					// otherwise a not-found toast is shown.
					if (record.getSavePath() != null && new PathFile(record.getSavePath()).exists()) {
						// Offline mode with a network shows the offline-mode dialog, a network
						// without offline mode broadcasts the record and closes the screen, and no
						// network shows a toast.
						if (NetworkUtils.isOfflineMode(getActivityContext())
								&& AppInfoUtils.isNetworkAvailable(getActivityContext())) {
							AppInfoUtils
							.showOfflineModeDialog(getActivity());
						}
						else if (AppInfoUtils.isNetworkAvailable(getActivityContext())) {
							if (!NetworkUtils.isOfflineMode(getActivityContext())) {
								// The broadcast carries the record's save time, path, result type,
								// id and record type under string keys that the receiver must
								// match.
								Intent intent = new Intent(
										"com.zaltatro.android.action.ACTION_AUDIO_IDENTIFY");
								intent.putExtra(
										"save_time",
										record.getSaveTime());
								intent.putExtra(
										"save_path",
										record.getSavePath());
								intent.putExtra(
										"result_type",
										record.getResultType());
								intent.putExtra(
										"rid",
										record.getRid());
								intent.putExtra(
										"record_type",
										record.getRecordType());
								BroadcastHelper.sendBroadcast2(intent);
								finish();
							}
							else {
								AppInfoUtils
										.showOfflineModeDialog(getActivity());
							}
						}
						else {
							showToast(R.string.no_network);
						}
					} else {
						showToast(getString(R.string.audio_identify_file_not_found));
					}
				} else if (id == com.zaltatro.shiqu.R.id.pop_rightmenu_history_delete) {
					StatisticsSender.sendAsync(new FingerprintStatTask(
							getActivity(),
							24));

					long rid = historyAdapter.getRecord(position).getRid();
					// The menu delete goes through the same confirm dialog as onPositionChanged.
					onPositionChanged(position, rid);
				}
			}
		}
	}

	@Override
	public void showRecords(ArrayList<RecognizeRecord> recordList) {

		// The row click listener is attached here, after the data arrives, and the empty view
		// follows the record count.
		historyAdapter.setData(recordList);
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(new RecordItemClickListener());
		setEmptyVisible(historyAdapter.getCount() == 0);

	}

	@Override
	public void removeRecord(int position) {
		// If the removed record's file is the one loaded in the player, playback stops before the
		// row is dropped from the adapter.
		RecognizeRecord record = historyAdapter.getRecord(position);
		if(record != null && record.getSavePath() != null && player != null){
			if(record.getSavePath().equals(player.getFilePath())){
				player.stop();
			}
		}
		historyAdapter.removeData(position);
		historyAdapter.notifyDataSetChanged();
		setEmptyVisible(historyAdapter.getCount() == 0);
	}

	@Override
	public void clearRecords() {
		// An IllegalStateException from clearing or stopping is only printed, so the view stays as
		// far as the steps had got.
		try {
			historyAdapter.clearData();
			historyAdapter.notifyDataSetChanged();
			if(player != null){
				player.stop();
			}
			setEmptyVisible(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStarted() {
		com.zaltatro.common.utils.DebugLog.logError("jdoe", "PCMPlayer_start");
	}

	@Override
	public void onError(String cause) {
		com.zaltatro.common.utils.DebugLog.logError("jdoe", cause);

		if("LOCAL_FILE_NO_EXIST".equals(cause)){
			showToast("本地文件不存在");
		}

		// Sent through the handler so the adapter is updated on the handler's looper thread, not
		// on the thread of the player callback.
		handler.obtainMessage(refreshMessage).sendToTarget();

	}

	@Override
	public void onStopped(String filePath) {
		com.zaltatro.common.utils.DebugLog.logError("jdoe", "PCMPlayer_complete");
		handler.obtainMessage(refreshMessage).sendToTarget();
	}

	class RecordItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RecognizeRecord record = historyAdapter.getRecord(position);
			if(null != record) {
				// Closes any open menu on the row and broadcasts that a record is being played
				// before the player is touched.
				historyAdapter.toggleMenu(position, false, false);
				Intent intent = new Intent("com.zaltatro.android.actoin.ACTION_AUDION_PLAY_RECORD");
				BroadcastHelper.sendBroadcast2(intent);

				initPlayer();
				// A tap during playback toggles: the same file stops, while a different file stops
				// the current one and queues the new one on the handler 200 ms later.
				if (player.isPlaying() && player.getFilePath() != null) {
					if (player.isSameFile(record.getSavePath())) {
						player.stop();
						handler.obtainMessage(refreshMessage).sendToTarget();
					}
					else {
						// stop the current file, then start the selected one shortly after
						player.stop();
						// The delayed message carries the path and row index; onDestroyView
						// removes it if the view goes away first.
						Message msg = new Message();
						msg.what = playMessage;
						msg.obj = record.getSavePath();
						msg.arg1 = position;
						handler.sendMessageDelayed(msg, 200);
					}
				}
				else {
					// When nothing is playing, a record with no path shows not-found; otherwise it
					// plays at once and its row is marked as playing.
					if(record.getSavePath() == null){
						AudioIdentifyHistoryRecordFragment.this.showToast(getString(R.string.audio_identify_file_not_found));
					}
					else {
						if (record.getRecordType() == 0) {
							player.play(record.getSavePath(), narrowBufferSize, 8000);
						}
						else {
							player.play(record.getSavePath(), wideBufferSize, 16000);
						}
						historyAdapter.setPlayingPosition(position);
						StatisticsSender.sendAsync(new FingerprintStatTask(getAppContext(), 34));
					}
				}
			}
		}
	}
}
