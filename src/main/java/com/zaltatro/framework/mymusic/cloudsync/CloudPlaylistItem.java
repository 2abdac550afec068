package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.android.common.entity.Playlist;

import org.json.JSONObject;

/**
 * One playlist of the cloud list answer, with the fields the cloud keeps for a list (as
 * PlaylistInfoRequest reads them) and its song count.
 */
public class CloudPlaylistItem {

	private final JSONObject info;

	public CloudPlaylistItem(JSONObject info) {
		this.info = info;
	}

	/** The cloud's list type: 0 for a list the user made, else a collected one. */
	public int getType() {
		return info.optInt("type");
	}

	public String getName() {
		return info.optString("name");
	}

	public int getWeight() {
		return info.optInt("sort");
	}

	public int getSongCount() {
		return info.optInt("count");
	}

	public int getListId() {
		return info.optInt("listid");
	}

	/** The list as a local playlist row of the signed-in account (type 2). */
	public Playlist toPlaylist() {
		Playlist playlist = new Playlist();
		playlist.setType(2);
		playlist.setListId(getListId());
		playlist.setName(getName());
		playlist.setWeight(getWeight());
		playlist.setSongCount(getSongCount());
		playlist.setListType(getType());
		playlist.setVersion(info.optInt("list_ver"));
		playlist.setListSource(info.optInt("source"));
		playlist.setCreateUserId(info.optInt("list_create_userid"));
		playlist.setCreateListId(info.optInt("list_create_listid"));
		playlist.setCreateUserName(info.optString("list_create_username"));
		playlist.setListIconPath(info.optString("pic"));
		playlist.setTags(info.optString("tags"));
		playlist.setIntro(info.optString("intro"));
		return playlist;
	}
}
