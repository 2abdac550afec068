/*
 * Lists the songs of the playlist named by the intent's "id" extra. A tapped song is shared
 * through WeChatShareHelper using the activity's stored intent extras. The share runs on a new
 * thread while a progress dialog is shown. Its status decides whether the screen closes with
 * RESULT_OK or a toast is posted to the UI thread. onNewIntent replaces the stored extras, so
 * later shares use the newest intent.
 */
package com.zaltatro.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.android.share.ShareProgressDialog;
import com.zaltatro.android.share.adapter.PlaylistAdapter;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;
import java.util.List;

public class WXAudioListActivity extends AbsBaseActivity {

	private ListView listView;
	private WeChatShareHelper shareSender;
	private ShareProgressDialog shareProgress = null;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_audio_list);
		((TextView) findViewById(R.id.common_title_text)).setText(com.zaltatro.android.R.string.weixin_song);

		findViewById(R.id.cb_selectall).setVisibility(View.GONE);

		shareProgress = new ShareProgressDialog(this);

		listView = (ListView) findViewById(R.id.weixin_audio_list);
		// -1 is the default when the intent has no id extra, and it is passed to the query as is.
		int id = getIntent().getIntExtra("id", -1);

		shareSender = new WeChatShareHelper(this);
		// Playlist songs are queried with a fixed source label and converted to KGSong in order,
		// so list positions match adapter rows.
		List<PlaylistMusic> playlistMusics = PlaylistSongDao
				.queryPlaylistSongs(id, "未知来源");
		final ArrayList<KGSong> list = new ArrayList<KGSong>();
		// A null query result leaves the list empty instead of failing.
		for (int i = 0; playlistMusics != null && i < playlistMusics.size(); i++) {
			list.add(playlistMusics.get(i).getMusic().toKGSong());
		}
		extras = getIntent().getExtras();

		PlaylistAdapter adapter = new PlaylistAdapter(
				this, list);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final KGSong song = list.get(position);
				shareProgress.showProgress();
				// Each tap starts its own thread, which calls shareSongToBundle and acts on the
				// status it returns.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						int status = shareSender.shareSongToBundle(extras,
								ShareSong.fromKGSong(song), null, false);
						// The progress is dismissed for every status before the status is checked.
						shareProgress.dismissProgress();
						// Status 0 sets RESULT_OK and closes the screen. Status 2 and statuses 1
						// and 3 show different messages. Any other status only dismisses the
						// progress.
						if (status == 0) {
							setResult(RESULT_OK);
							finish();

						} else if (status == 2) {
							// Toasts are posted to the UI thread because this code runs on the
							// worker thread.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(mContext, "该歌曲暂不支持分享操作",
											Toast.LENGTH_LONG).show();

								}
							});

						} else if (status == 1 || status == 3) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(mContext, "网络问题请稍后再试",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		findViewById(R.id.common_title_back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back button finishes without setting a result.
						finish();
					}
				});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		extras = intent.getExtras();
	}
}
