package com.zaltatro.android.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.wxapi.WXAudioListActivity;
import com.zaltatro.android.wxapi.WXEventHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * WXEntryActivity's page for WeChat's request for a song: the app's playlists by name. A tap opens
 * the playlist's songs in WXAudioListActivity, which answers WeChat.
 */
public class WXShareFragment extends Fragment implements WXEventHandler {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.common_listview2, container, false);
		final List<Playlist> playlists = KGPlayListDao.getPlaylists(1);
		List<String> names = new ArrayList<String>();
		for (Playlist playlist : playlists) {
			names.add(playlist.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.weixin_playlist_item, R.id.pl_title, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extras of the intent WeChat started WXEntryActivity with are its request
				// bundle, which WXAudioListActivity answers.
				Intent intent = new Intent(getActivity(), WXAudioListActivity.class);
				intent.putExtras(getActivity().getIntent());
				intent.putExtra("id", playlists.get(position).getPlaylistId());
				startActivity(intent);
			}
		});
		return listView;
	}

	/** The request travels on in the activity's intent, read at a tap. */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
