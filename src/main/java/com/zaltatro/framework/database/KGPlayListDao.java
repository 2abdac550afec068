/*
 * Reads and writes playlist rows through the app's content resolver and removes the matching
 * playlist-song rows when playlists are deleted. Most queries about the logged-in user first call
 * getLoginAccounts. It returns a UserAccountHelper whose placeholder string goes into an
 * "userAccount in (...)" clause. SelectionArgs.concat then appends the account values after any
 * leading arguments, so placeholders and values line up by position. Cursors are mapped column by
 * column into Playlist objects, with song counts taken from PlaylistSongDao or, in queryPlaylists,
 * from a left-join count. Bulk icon and weight updates are built as ContentProviderOperation lists
 * and sent through applyOperationsInBatches, which splits them into chunks of maxBatchSize.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSongTemp;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.framework.database.contract.ShiquContract;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.database.util.MediaQueryHelper;
import com.zaltatro.framework.mymusic.cloudsync.CoverPicData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no instance state: all members are static, and most methods get their resolver from the
 * application context held by KGCommonApplication.
 */
public class KGPlayListDao {
	/**
	 * Full projection for single-row and list reads. The mapping code fetches columns by name with
	 * getColumnIndexOrThrow, so dropping a name here makes the matching read throw; callers that
	 * catch it log it and return what they have so far.
	 */
	private static final String[] playlistColumns = { "_id", "name", "list_id",
			"version", "weight", "create_type", "type", "status", "userAccount",
			"list_type", "list_create_userid", "list_create_listid",
			"list_create_username", "list_ico", "list_tags", "list_intro",
			"list_create_version", "list_create_source", "list_album_id",
			"list_create_time", "list_fav_version", "download_song_num" };

	/**
	 * Same as playlistColumns with list_sync_user_ids appended last; getLocalPlaylistByName uses
	 * it and reads that extra column only when the cursor reports it.
	 */
	private static final String[] playlistColumnsWithSync;
	/**
	 * Mirrors the column order of the joined select in queryPlaylists, including its repeated
	 * userAccount entry.
	 */
	private static final String[] playlistColumnsAlt;
	static {
		// The array is one slot longer than playlistColumns, so after arraycopy fills indexes 0 to
		// length-1 the sync column lands at the final index.
		playlistColumnsWithSync = new String[playlistColumns.length + 1];
		System.arraycopy(playlistColumns, 0, playlistColumnsWithSync, 0,
				playlistColumns.length);
		playlistColumnsWithSync[playlistColumns.length] = "list_sync_user_ids";

		playlistColumnsAlt = new String[] { "_id", "name", "list_id", "version",
				"weight", "create_type", "type", "status", "userAccount",
				"list_type", "list_create_userid", "list_create_listid",
				"list_create_username", "list_ico", "list_tags", "list_intro",
				"list_create_version", "list_create_source", "list_album_id",
				"list_create_time", "list_fav_version", "userAccount",
				"download_song_num" };
	}

	/**
	 * Single-column projection for getListSort, so the query returns only the sort value.
	 */
	private static final String[] sortColumn = new String[] { "list_sort" };
	private static final String[] nameColumn = new String[] { "name" };
	/**
	 * Summary projection for getPlaylistsByListType; only these six fields are mapped there.
	 */
	private static final String[] summaryColumns = new String[] { "_id",
			"name", "list_id", "list_type", "list_ico", "list_album_id" };
	/**
	 * Operation count per applyBatch call in applyOperationsInBatches; a value of -1 turns
	 * splitting off, since that method checks for it.
	 */
	private static int maxBatchSize = 500;

	/**
	 * 插入歌单
	 * 
	 * @param playlist
	 * @return
	 */
	public static Uri insertPlaylist(Playlist playlist) {
		// Builds the full row from the playlist, including icon, tags, intro and creator fields,
		// which insertPlaylistAndGetId does not write.
		ContentValues values = new ContentValues();

		// A null or empty name is stored as the fixed default "未命名", so the name column is never
		// left empty by this method.
		values.put("name",
				TextUtils.isEmpty(playlist.getName()) ? "未命名" : playlist
						.getName());
		values.put("type", Integer.valueOf(playlist.getType()));
		values.put("status", Integer.valueOf(playlist.getStatus()));
		values.put("list_type", Integer.valueOf(playlist.getListType()));

		values.put("list_ico", playlist.getIconPath(-1));
		values.put("list_tags", playlist.getTags());
		values.put("list_intro", playlist.getIntro());
		values.put("list_create_time",
				Long.valueOf(playlist.getCreateTime()));
		values.put("list_create_version",
				Integer.valueOf(playlist.getCreateVersion()));
		values.put("list_create_listid",
				Integer.valueOf(playlist.getCreateListId()));
		values.put("list_create_userid",
				Integer.valueOf(playlist.getCreateUserId()));
		values.put("list_create_username", playlist.getCreateUserName());
		values.put("list_create_source",
				Integer.valueOf(playlist.getListSource()));
		values.put("list_album_id", Integer.valueOf(playlist.getAlbumId()));

		// create_type is always written as 2 here, which is the value the type 1 filters in
		// queryPlaylists and countPlaylists select on.
		values.put("create_type", Integer.valueOf(2));

		values.put("weight", Integer.valueOf(playlist.getWeight()));

		// Type 1 rows leave userAccount out of the insert. getLocalPlaylistByName later looks up
		// type 1 rows with userAccount IS NULL.
		if (playlist.getType() != 1) {
			values.put("userAccount", UserSettings.getUserName());
		}
		// Returns the URI the provider gives for the new row; insertPlaylistAndGetId is the
		// variant that parses the row id out of it.
		return KGCommonApplication.getAppContext().getContentResolver().insert(
				PlaylistsContract.playlistsPathUri, values);
	}

	/**
	 * 从数据库获取指定id的歌单排序
	 * 
	 * @param id
	 * @return
	 */
	public static int getListSort(long id) {
		Cursor c = null;
		int sort = 0;
		try {
			// The long id is put straight into the where clause, so no selection arguments are
			// needed.
			String strWhere = "_id" + "=" + id;
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, sortColumn, strWhere, null,
					null);
			// Only the first matching row is read; with no row, a null cursor or any exception the
			// method returns 0.
			if ((c != null) && (c.moveToNext()))
				sort = c.getInt(c.getColumnIndexOrThrow("list_sort"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return sort;
	}

	/**
	 * 获得指定条件的歌单
	 * 
	 * @param listType
	 * @return
	 */
	public static ArrayList<Playlist> getPlaylistsByListType(int listType) {
		ArrayList<Playlist> list = new ArrayList<Playlist>();
		Cursor c = null;
		StringBuilder selection = new StringBuilder();
		// Placeholder order matters here. The name placeholder comes before the account
		// placeholders. For accounts "42" and "bob", the clause ends "name!=?  AND userAccount in
		// (?, ?)" and the args are [favourites name, "42", "bob"].
		selection.append("type").append("=").append(2);
		selection.append(" AND ");
		selection.append("list_type").append("=").append(listType);
		selection.append(" AND ");
		selection.append("name").append("!=? ");

		UserAccountHelper userNameStringHelper = getLoginAccounts();
		selection.append(" AND ").append("userAccount").append(
				" in (" + userNameStringHelper.placeholders + ")");
		// The excluded name is the localized kg_navigation_my_fav string, so that favourites list
		// is left out of the result.
		String[] args = { KGCommonApplication.getAppContext().getString(
				AppResources.StringIds.kg_navigation_my_fav) };
		args = SelectionArgs.concat(args, userNameStringHelper.accounts);

		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, summaryColumns, selection
							.toString(), args, null);

			// Only summary fields are mapped; version, status, weight and song count keep Playlist
			// defaults. If an exception occurs, the rows mapped so far are still returned.
			if (c != null)
				while (c.moveToNext()) {
					Playlist l = new Playlist();

					l.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("_id")));

					l
							.setName(c.getString(c
									.getColumnIndexOrThrow("name")));

					l.setListId(c.getInt(c
							.getColumnIndexOrThrow("list_id")));

					l.setListType(c
							.getInt(c.getColumnIndexOrThrow("list_type")));

					l.setListIconPath(c.getString(c
							.getColumnIndexOrThrow("list_ico")));

					l.setAlbumId(c.getInt(c
							.getColumnIndexOrThrow("list_album_id")));

					list.add(l);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * 根据Id获取歌单
	 * 
	 * @param id
	 * @return
	 */
	public static Playlist getPlaylistById(long id) {
		// Always includes the song count, which costs one extra PlaylistSongDao query.
		return getPlaylistWithCount(id, true);
	}

	/**
	 * 根据Id获取歌单
	 * 
	 * @param id
	 * @param isGetNum
	 * @return
	 */
	public static Playlist getPlaylistWithCount(long id, boolean isGetNum) {
		Playlist p = null;
		Cursor c = null;

		try {
			String strWhere = "_id" + "=" + id;
			// Uses the full playlistColumns projection and maps only the first row. create_type,
			// userAccount and download_song_num are in the projection but are not copied into the
			// result.
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, playlistColumns, strWhere, null,
					null);

			if ((c != null) && (c.moveToNext())) {
				p = new Playlist();

				int index = c.getColumnIndexOrThrow("_id");
				p.setPlaylistId(c.getInt(index));

				index = c.getColumnIndexOrThrow("name");
				p.setName(c.getString(index));

				index = c.getColumnIndexOrThrow("list_id");
				p.setListId(c.getInt(index));

				index = c.getColumnIndexOrThrow("version");
				p.setVersion(c.getInt(index));

				index = c.getColumnIndexOrThrow("weight");
				p.setWeight(c.getInt(index));

				index = c.getColumnIndexOrThrow("status");
				p.setStatus(c.getInt(index));

				index = c.getColumnIndexOrThrow("type");
				p.setType(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_type");
				p.setListType(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_create_userid");
				p.setCreateUserId(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_create_listid");
				p.setCreateListId(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_create_username");
				p.setCreateUserName(c.getString(index));

				index = c.getColumnIndexOrThrow("list_ico");
				p.setListIconPath(c.getString(index));

				index = c.getColumnIndexOrThrow("list_tags");
				p.setTags(c.getString(index));

				index = c.getColumnIndexOrThrow("list_intro");
				p.setIntro(c.getString(index));

				index = c.getColumnIndexOrThrow("list_create_version");
				p.setCreateVersion(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_create_time");
				p.setCreateTime(c.getLong(index));

				index = c.getColumnIndexOrThrow("list_create_source");
				p.setListSource(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_album_id");
				p.setAlbumId(c.getInt(index));

				index = c.getColumnIndexOrThrow("list_fav_version");
				p.setFavVersion(c.getInt(index));
				// The count comes from a separate query keyed by the local row id, so it reflects
				// the playlist-song rows rather than any stored count column.
				if (isGetNum)
					p.setSongCount(PlaylistSongDao.countPlaylistSongs(p
							.getPlaylistId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		// null when no row matches, the cursor is null or the query throws.
		return p;
	}

	/**
	 * 从数据库删除指定id的歌单
	 * 
	 * @param id
	 * @return
	 */
	public static int deletePlaylist(long id) {
		// The id is bound as a string argument rather than inlined.
		int r = KGCommonApplication.getAppContext().getContentResolver().delete(
				PlaylistsContract.playlistsPathUri, "_id" + " = ?",
				new String[] { String.valueOf(id) });
		// Songs are removed only when exactly one playlist row went away, so a call for a missing
		// id leaves the song table untouched.
		if (r == 1)
			PlaylistSongDao.deletePlaylistSongs(id);
		return r;
	}

	/**
	 * 从数据库删除指定用户的歌单
	 * 
	 * @param userAccounts
	 * @return
	 */
	public static int deletePlaylistsOfAccounts(List<String> userAccounts) {
		String userAccountsStr = "";
		List<String> accountArgs = new ArrayList<String>();
		// Adds one placeholder per non-empty account and keeps the values in a parallel list in
		// the same order. For example, ["a", "", "b"] gives "? ,?" with args ["a", "b"].
		if (userAccounts != null) {
			for (String thisString : userAccounts) {
				if (!TextUtils.isEmpty(thisString)) {
					if (!TextUtils.isEmpty(userAccountsStr)) {
						userAccountsStr = userAccountsStr + " ,";
					}
					userAccountsStr = userAccountsStr + "?";
					accountArgs.add(thisString);
				}
			}
		}
		int r = 0;
		// With a null list, or only empty names, nothing is queried or deleted and 0 is returned.
		if (!TextUtils.isEmpty(userAccountsStr)) {
			String strWhere = "userAccount" + " in (" + userAccountsStr + ")";
			String[] whereArgs = accountArgs.toArray(new String[accountArgs.size()]);

			StringBuilder ids = new StringBuilder();
			Cursor c = null;

			// First collects the local _id values of the matching playlists, because playlist-song
			// rows point at playlists by plistid, not by account.
			try {
				c = KGCommonApplication.getAppContext().getContentResolver()
						.query(PlaylistsContract.playlistsPathUri,
								new String[] { "_id" }, strWhere, whereArgs, null);
			} catch (Exception e) {
				if (0 != 0) {
					c.close();
				}
				c = null;
			}

			// Builds a comma-separated id list; for rows 3 and 7 it becomes "3, 7".
			if (c != null) {
				while (c.moveToNext()) {
					int columnIndex = c.getInt(0);
					if (ids.length() != 0) {
						ids.append(", ");
					}
					ids.append(columnIndex);
				}
				c.close();
			}

			// Song rows are deleted before the playlist rows, while their ids are still known. The
			// ids are plain integers, so they are inlined without arguments.
			String playlistSongsWhere = "plistid" + " in  (" + ids.toString() + ")";
			KGCommonApplication.getAppContext().getContentResolver().delete(
					PlaylistSongUris.playlistSongOpenUri, playlistSongsWhere, null);

			// r counts only the playlist rows, not the song rows removed above.
			r = KGCommonApplication.getAppContext().getContentResolver().delete(
					PlaylistsContract.playlistsPathUri, strWhere, whereArgs);

			DebugLog.logDebug("BLUE", "deleted playlists of " + userAccounts
					+ ", delete count " + r);
		}
		return r;
	}

	/**
	 * 根据名字获得歌单
	 * 
	 * @param name
	 * @param type
	 * @return
	 */
	public static Playlist getPlaylistByName(String name, int type) {
		// Always includes the song count from PlaylistSongDao.
		return getPlaylistByNameWithCount(name, type, true);
	}

	/**
	 * 根据名字获得歌单
	 * 
	 * @param name
	 * @param type
	 * @param isGetNum
	 * @return
	 */
	public static Playlist getPlaylistByNameWithCount(String name, int type, boolean isGetNum) {
		Playlist p = null;
		Cursor c = null;

		UserAccountHelper userNameStringHelper = getLoginAccounts();
		// When no account is known, the helper's placeholder string is empty, so the clause falls
		// back to "userAccount IS NULL". The helper's empty list then adds no arguments, leaving
		// just name and type.
		String selection = "name=? AND type =? AND ";
		if (TextUtils.isEmpty(userNameStringHelper.placeholders))
			selection = selection + "userAccount IS NULL";
		else {
			selection = selection + "userAccount in ("
					+ userNameStringHelper.placeholders + ") ";
		}

		try {
			// Arguments are the name, then the type as a string, then the account values, in the
			// same order as the placeholders in selection.
			c = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(
							PlaylistsContract.playlistsPathUri,
							playlistColumns,
							selection,
							SelectionArgs.concat(new String[] { name,
									String.valueOf(type) },
									userNameStringHelper.accounts), null);

			// Maps only the first match. If several rows share the name, which one comes first is
			// left to the provider, since no sort order is passed.
			if ((c != null) && (c.moveToNext())) {
				p = new Playlist();

				p.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("_id")));

				p.setName(c.getString(c.getColumnIndexOrThrow("name")));

				p.setListId(c.getInt(c.getColumnIndexOrThrow("list_id")));

				p.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));

				p.setWeight(c.getInt(c.getColumnIndexOrThrow("weight")));

				p.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));

				p.setType(c.getInt(c.getColumnIndexOrThrow("type")));

				p.setListType(c
						.getInt(c.getColumnIndexOrThrow("list_type")));

				p.setCreateUserId(c.getInt(c
						.getColumnIndexOrThrow("list_create_userid")));

				p.setCreateListId(c.getInt(c
						.getColumnIndexOrThrow("list_create_listid")));

				p.setCreateUserName(c.getString(c
						.getColumnIndexOrThrow("list_create_username")));

				p.setListIconPath(c.getString(c
						.getColumnIndexOrThrow("list_ico")));

				p.setTags(c.getString(c.getColumnIndexOrThrow("list_tags")));

				p.setIntro(c.getString(c
						.getColumnIndexOrThrow("list_intro")));

				p.setCreateVersion(c.getInt(c
						.getColumnIndexOrThrow("list_create_version")));

				p.setCreateTime(c.getLong(c
						.getColumnIndexOrThrow("list_create_time")));

				p.setListSource(c.getInt(c
						.getColumnIndexOrThrow("list_create_source")));

				p.setAlbumId(c.getInt(c
						.getColumnIndexOrThrow("list_album_id")));

				p.setFavVersion(c.getInt(c
						.getColumnIndexOrThrow("list_fav_version")));
				// Song count is fetched only on request, at the cost of one extra query.
				if (isGetNum)
					p.setSongCount(PlaylistSongDao.countPlaylistSongs(p
							.getPlaylistId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return p;
	}

	/**
	 * 获得歌单
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<Playlist> getPlaylists(int type) {
		// Excludes the favourites list, as queryPlaylists does when getFav is false.
		return queryPlaylists(type, false);
	}

	/**
	 * 获得歌单
	 * 
	 * @param type
	 * @param getFav
	 * @return
	 */
	public static ArrayList<Playlist> queryPlaylists(int type, boolean getFav) {
		// Rows are first collected with their userAccount so duplicates can be resolved per
		// account, then copied into the reordered plain list at the end.
		ArrayList<PlaylistWithUserAccount> list = new ArrayList<PlaylistWithUserAccount>();
		Cursor c = null;
		String[] selectionArgs = null;
		// When favourites are excluded, the localized my_fav name is the second argument, which
		// binds to the name!=? placeholder added below.
		if (!getFav)
			selectionArgs = new String[] {
					String.valueOf(type),
					KGCommonApplication.getAppContext().getString(
							AppResources.StringIds.kg_navigation_my_fav) };
		else {
			selectionArgs = new String[] { String.valueOf(type) };
		}
		StringBuilder selection = new StringBuilder();
		selection.append("type").append("=?");
		// The OR keeps list_type 1 rows even when their name equals the favourites name; only rows
		// with another list_type and that name are dropped.
		if (!getFav) {
			selection.append(" AND (");
			selection.append("name").append("!=? ");
			selection.append(" OR ");
			selection.append("list_type").append(" = ").append(1).append(")");
		}
		// Type 2 limits rows to the login accounts and appends their values after the existing
		// arguments. Other types filter on create_type 2 instead, and with getFav they also accept
		// the favourites list by name.
		if (type == 2) {
			UserAccountHelper userNameStringHelper = getLoginAccounts();
			selection.append(" AND ").append("userAccount").append(
					" in (" + userNameStringHelper.placeholders + ")");
			selectionArgs = SelectionArgs
					.concat(selectionArgs, userNameStringHelper.accounts);
		} else if (!getFav) {
			selection.append(" AND ");
			selection.append("create_type").append("=").append(2);
		} else {
			// In this branch the favourites name is written into the SQL text in quotes instead of
			// being bound, so selectionArgs holds only the type.
			String text = KGCommonApplication.getAppContext().getString(
					AppResources.StringIds.kg_navigation_my_fav);
			selection.append(" AND (");
			selection.append("create_type").append("=").append(2);
			selection.append(" OR ");
			selection.append("name").append(" = '" + text + "'");
			selection.append(" )");
		}
		// The raw statement is passed as the selection to playlistsPathUriAlt with a null
		// projection. The left join counts playlist-song rows per playlist as song_num, and
		// playlists without songs still appear with 0. Rows are ordered by weight ascending, then
		// type, then _id.
		StringBuilder sql = new StringBuilder();
		sql
				.append("select ")
				.append(
						"count(playlistsong._id) as song_num, kugou_playlists._id,kugou_playlists.name,kugou_playlists.list_id,kugou_playlists.version,kugou_playlists.weight,kugou_playlists.create_type,kugou_playlists.type,kugou_playlists.status,kugou_playlists.userAccount,kugou_playlists.list_type,kugou_playlists.list_create_userid,kugou_playlists.list_create_listid,kugou_playlists.list_create_username,kugou_playlists.list_ico,kugou_playlists.list_tags,kugou_playlists.list_intro,kugou_playlists.list_create_version,kugou_playlists.list_create_source,kugou_playlists.list_album_id,kugou_playlists.list_create_time,kugou_playlists.list_fav_version,kugou_playlists.userAccount,kugou_playlists.download_song_num")
				.append(" from ").append("kugou_playlists")
				.append(" left join ").append("playlistsong").append(" on ")
				.append("kugou_playlists").append(".").append("_id")
				.append("=").append("playlistsong").append(".").append(
						"plistid").append(" where ").append(selection.toString())
				.append(" group by ").append("kugou_playlists").append(".")
				.append("_id").append(" order by ").append("kugou_playlists")
				.append(".").append("weight").append(" ASC,").append(
						"kugou_playlists").append(".").append("type").append(
						",").append("kugou_playlists").append(".").append("_id");
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUriAlt, null, sql.toString(),
					selectionArgs, null);

			if (c != null)
				while (c.moveToNext()) {
					PlaylistWithUserAccount p = new PlaylistWithUserAccount();

					p.setPlaylistId(c.getInt(c
							.getColumnIndexOrThrow("_id")));

					p.setName(c.getString(c
							.getColumnIndexOrThrow("name")));

					p.setListId(c.getInt(c
							.getColumnIndexOrThrow("list_id")));

					p.setVersion(c.getInt(c
							.getColumnIndexOrThrow("version")));

					p.setWeight(c.getInt(c
							.getColumnIndexOrThrow("weight")));

					p.setStatus(c.getInt(c
							.getColumnIndexOrThrow("status")));

					p.setType(c.getInt(c
							.getColumnIndexOrThrow("type")));

					p.setListType(c.getInt(c
							.getColumnIndexOrThrow("list_type")));

					p.setCreateUserId(c.getInt(c
							.getColumnIndexOrThrow("list_create_userid")));

					p.setCreateListId(c.getInt(c
							.getColumnIndexOrThrow("list_create_listid")));

					p.setCreateUserName(c.getString(c
							.getColumnIndexOrThrow("list_create_username")));

					p.setListIconPath(c.getString(c
							.getColumnIndexOrThrow("list_ico")));

					p.setTags(c.getString(c
							.getColumnIndexOrThrow("list_tags")));

					p.setIntro(c.getString(c
							.getColumnIndexOrThrow("list_intro")));

					p.setCreateVersion(c.getInt(c
							.getColumnIndexOrThrow("list_create_version")));

					p.setCreateTime(c.getLong(c
							.getColumnIndexOrThrow("list_create_time")));

					p.setListSource(c.getInt(c
							.getColumnIndexOrThrow("list_create_source")));

					p.setAlbumId(c.getInt(c
							.getColumnIndexOrThrow("list_album_id")));

					p.setFavVersion(c.getInt(c
							.getColumnIndexOrThrow("list_fav_version")));

					// song_num comes from the join's count, so no per-row PlaylistSongDao query is
					// needed here, unlike the other readers.
					p.setSongCount(c.getInt(c
							.getColumnIndexOrThrow("song_num")));

					p.setDownloadedSongCount(c.getInt(c
							.getColumnIndexOrThrow("download_song_num")));

					p.userAccount = c.getString(c
							.getColumnIndexOrThrow("userAccount"));

					// For status 1 rows, state is derived from the two values setPlaylistState
					// returns. It is 1 when the first equals the song count, 2 when the second is
					// positive and 3 otherwise. Any other status gives state 0.
					if (p.getStatus() == 1) {
						int downloadOk = setPlaylistState(p
								.getPlaylistId(), 2);
						int downloadIng = setPlaylistState(p
								.getPlaylistId(), 1);
						if (downloadOk == p.getSongCount())
							p.setState(1);
						else if (downloadIng > 0)
							p.setState(2);
						else
							p.setState(3);
					} else {
						p.setState(0);
					}
					// A list_type 0 row named "默认收藏" is inserted at the front unless getFav is
					// set; every other row keeps query order.
					if ((getFav) || (p.getListType() != 0)
							|| (!"默认收藏".equals(p.getName()))) {
						list.add(p);
					} else
						list.add(0, p);
				}
			// For type 2, any two rows with the same list_id count as a duplicate; the nested scan
			// stops at the first pair it finds.
			if ((type == 2) && (list != null) && (list.size() > 0)) {
				boolean hasDuplicateList = false;

				for (int i = 0; i < list.size(); i++) {
					int listId = list.get(i).getListId();

					for (int j = i + 1; j < list.size(); j++) {
						if (list.get(j).getListId() == listId) {
							hasDuplicateList = true;
							
							DebugLog.logError("BLUE", "found duplicate lists");
							break;
						}
					}
					if (hasDuplicateList)
						break;
				}
				if (hasDuplicateList) {
					// The account of the last row is taken as the one to keep. With exactly two
					// rows, if that account equals the literal "默认收藏", the first row's account is
					// kept instead.
					String trueAccount = null;
					PlaylistWithUserAccount playlist = list.get(list
							.size() - 1);
					if ((playlist != null)
							&& (!TextUtils.isEmpty(playlist.userAccount))) {
						trueAccount = playlist.userAccount;
					}
					if ((!TextUtils.isEmpty(trueAccount))
							&& (trueAccount.equals("默认收藏"))
							&& (list.size() == 2)) {
						trueAccount = list.get(0).userAccount;
					}

					// Every row whose account differs from the kept one is dropped from the
					// result, and its account is queued. deletePlaylistsOfAccounts then deletes
					// all playlists and songs of those accounts from the database, not only the
					// duplicate rows.
					if (!TextUtils.isEmpty(trueAccount)) {
						List<String> accountsToRemove = new ArrayList<String>();
						Iterator<PlaylistWithUserAccount> rIterator = list
								.iterator();
						while (rIterator.hasNext()) {
							playlist = rIterator.next();
							if (!trueAccount.equals(playlist.userAccount)) {
								rIterator.remove();
								accountsToRemove.add(playlist.userAccount);
								
								DebugLog.logError("BLUE",
										"duplicate playlist removed: id is "
												+ playlist.getPlaylistId()
												+ ", name is "
												+ playlist.getName()
												+ ", userAccount is "
												+ playlist.userAccount);
							}
						}
						if (accountsToRemove.size() != 0)
							deletePlaylistsOfAccounts(accountsToRemove);
					}
				} else {
					DebugLog.logDebug("BLUE", "no duplicate playlists");
				}
			}
			// For type 1, rows named like the favourites list with a non-zero weight are dropped
			// from the result only; the database is left as it is.
			if ((type == 1) && (list != null) && (list.size() > 0)) {
				Iterator<PlaylistWithUserAccount> rIterator = list
						.iterator();
				while (rIterator.hasNext()) {
					PlaylistWithUserAccount playlist = rIterator.next();
					if ((playlist.getName().equals(KGCommonApplication.getAppContext().getString(
					AppResources.StringIds.kg_navigation_my_fav)))
							&& (playlist.getWeight() != 0))
						rIterator.remove();
				}
			}
		} catch (Exception e) {
			// On failure, the rows collected so far still go through the reordering below, so a
			// partial list can be returned.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		// Final ordering: a favourites row (list_type 0 with the my_fav name) goes to index 0, and
		// the default cloud list goes to index 1, or to the end when the list is shorter.
		ArrayList<Playlist> l = new ArrayList<Playlist>(list.size());

		int numberlike = -1;
		int numberdefault = -1;
		for (int i = 0; i < list.size(); ++i) {
			Playlist p = list.get(i);

			String strListTitle = new String();
			// Hard-coded fallback used only when the string resource lookup throws
			// Resources.NotFoundException.
			String myFavStr = "我喜欢";
			try {
				myFavStr = KGCommonApplication
						.getAppContext()
						.getString(
								AppResources.StringIds.kg_navigation_my_fav);
			} catch (Resources.NotFoundException e) {
			}
			if ((p.getListType() == 0) && (myFavStr.equals(p.getName()))) {
				// A favourites row already at index 0 is added in place. Later matches are held
				// back, and if several exist, only the last one is re-added.
				if (i != 0) {
					numberlike = i;
					continue;
				}
			} else if ((p.getListType() == 0)
					&& (KGCommonApplication
							.getAppContext()
							.getString(
									AppResources.StringIds.kg_my_cloud_playlist_default_list)
							.equals(p.getName()))) {
				// The default cloud list is always held back, whatever its position, and only the
				// last such row is re-inserted.
				numberdefault = i;
				continue;
			}
			l.add(list.get(i));
		}
		// Example: rows [A, Fav, Def, B] leave l = [A, B] after the loop. Fav at index 0 then
		// gives [Fav, A, B], and Def at min(1, 3) = 1 gives [Fav, Def, A, B].
		if (numberlike > 0) {
			l.add(0, list.get(numberlike));
		}
		if (numberdefault != -1) {
			// Math.min keeps the index valid when l is empty, in which case the default list goes
			// to index 0.
			l.add(Math.min(1, l.size()), list.get(numberdefault));
		}
		return l;
	}

	/**
	 * 计算歌单数量
	 * 
	 * @param type
	 * @param getFav
	 * @return
	 */
	public static int countPlaylists(int type, boolean getFav) {
		// Builds the same where clause as queryPlaylists but counts rows in kugou_playlists
		// without the join. The duplicate removal and type 1 weight filter that queryPlaylists
		// does in memory are not applied, so the two totals can differ.
		Cursor c = null;
		String[] selectionArgs = null;
		if (!getFav)
			selectionArgs = new String[] {
					String.valueOf(type),
					KGCommonApplication.getAppContext().getString(
							AppResources.StringIds.kg_navigation_my_fav) };
		else {
			selectionArgs = new String[] { String.valueOf(type) };
		}
		StringBuilder selection = new StringBuilder();
		selection.append("type").append("=?");
		if (!getFav) {
			selection.append(" AND (");
			selection.append("name").append("!=? ");
			selection.append(" OR ");
			selection.append("list_type").append(" = ").append(1).append(")");
		}
		if (type == 2) {
			UserAccountHelper userNameStringHelper = getLoginAccounts();
			selection.append(" AND ").append("userAccount").append(
					" in (" + userNameStringHelper.placeholders + ")");
			selectionArgs = SelectionArgs
					.concat(selectionArgs, userNameStringHelper.accounts);
		} else if (!getFav) {
			selection.append(" AND ");
			selection.append("create_type").append("=").append(2);
		} else {
			String text = KGCommonApplication.getAppContext().getString(
					AppResources.StringIds.kg_navigation_my_fav);
			selection.append(" AND (");
			selection.append("create_type").append("=").append(2);
			selection.append(" OR ");
			selection.append("name").append(" = '" + text + "'");
			selection.append(" )");
		}
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append("count(*)").append(" from ").append(
				"kugou_playlists").append(" where ").append(selection.toString());
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUriAlt, null, sql.toString(),
					selectionArgs, null);
			// count(*) yields one row, so moveToFirst reads the total; a null cursor or an
			// exception gives 0.
			if ((c != null) && (c.moveToFirst())) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * 通过名字获取没有同步过的本地歌单
	 * 
	 * @param name
	 * @return
	 */
	public static Playlist getLocalPlaylistByName(String name) {
		Playlist playlist = null;
		Cursor c = null;

		// Only type 1 rows with no userAccount match, so playlists tied to any login are never
		// returned here.
		String selection = "name=? AND type =? AND ";
		selection = selection + "userAccount IS NULL";
		String[] selectionArgs = { name, String.valueOf(1) };

		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, playlistColumnsWithSync,
					selection, selectionArgs, null);

			if ((c != null) && (c.moveToNext())) {
				playlist = new Playlist();

				playlist.setPlaylistId(c.getInt(c
						.getColumnIndexOrThrow("_id")));

				playlist.setName(c.getString(c
						.getColumnIndexOrThrow("name")));

				playlist.setListId(c.getInt(c
						.getColumnIndexOrThrow("list_id")));

				playlist
						.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));

				playlist
						.setWeight(c.getInt(c.getColumnIndexOrThrow("weight")));

				playlist
						.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));

				playlist.setType(c.getInt(c.getColumnIndexOrThrow("type")));

				playlist.setListType(c.getInt(c
						.getColumnIndexOrThrow("list_type")));

				playlist.setCreateUserId(c.getInt(c
						.getColumnIndexOrThrow("list_create_userid")));

				playlist.setCreateListId(c.getInt(c
						.getColumnIndexOrThrow("list_create_listid")));

				playlist.setCreateUserName(c.getString(c
						.getColumnIndexOrThrow("list_create_username")));

				playlist.setListIconPath(c.getString(c
						.getColumnIndexOrThrow("list_ico")));

				playlist.setTags(c.getString(c
						.getColumnIndexOrThrow("list_tags")));

				playlist.setIntro(c.getString(c
						.getColumnIndexOrThrow("list_intro")));

				playlist.setCreateVersion(c.getInt(c
						.getColumnIndexOrThrow("list_create_version")));

				playlist.setCreateTime(c.getLong(c
						.getColumnIndexOrThrow("list_create_time")));

				playlist.setListSource(c.getInt(c
						.getColumnIndexOrThrow("list_create_source")));

				playlist.setAlbumId(c.getInt(c
						.getColumnIndexOrThrow("list_album_id")));

				playlist.setFavVersion(c.getInt(c
						.getColumnIndexOrThrow("list_fav_version")));

				// getColumnIndex returns -1 instead of throwing, so when the provider lacks
				// list_sync_user_ids the field is simply left unset.
				int index = c.getColumnIndex("list_sync_user_ids");
				if (index != -1) {
					playlist.setListSyncUserIds(c.getString(index));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return playlist;
	}

	/**
	 * 获取指定list_id的播放列表行ID和版本号
	 * 
	 * @param list_id
	 * @return
	 */
	public static int[] getPlaylistVersions(int list_id) {
		// Returns {_id, version} of the first row with this list_id for the login accounts; both
		// entries stay 0 when nothing matches.
		int returnVersions[] = new int[2];
		UserAccountHelper userNameStringHelper = getLoginAccounts();
		StringBuilder selection = new StringBuilder();
		selection.append("list_id").append("=").append(list_id).append(" AND ")
				.append("userAccount").append(
						" in (" + userNameStringHelper.placeholders + ") ");
		Cursor c = null;
		// No catch here: a query exception propagates to the caller after the finally block closes
		// any cursor.
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, new String[] { "_id", "version" },
					selection.toString(), SelectionArgs.concat(null,
							userNameStringHelper.accounts), null);
			if (c != null) {
				if (c.moveToNext()) {
					returnVersions[0] = c.getInt(0);
					returnVersions[1] = c.getInt(1);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return returnVersions;
	}

	/**
	 * 判断指定名字的列表是否存在
	 * 
	 * @param name
	 * @param type
	 * @return
	 */
	public static boolean hasPlaylistByName(String name, int type) {
		// Relies on row ids being positive, since getPlaylistIdByName returns 0 when nothing
		// matches.
		return getPlaylistIdByName(name, type) > 0;
	}

	/**
	 * 获取指定名字的列表的行ID，不存在时返回0
	 * 
	 * @param name
	 * @param type
	 * @return
	 */
	public static int getPlaylistIdByName(String name, int type) {
		// The type is inlined and the name is bound. For type 2, the account values follow the
		// name in the argument array, matching the placeholder order.
		String selection = "type" + " = " + type + " and " + "name"
				+ " =  ? ";
		int id = 0;
		Cursor c = null;
		try {
			String[] selectionargs = null;
			if (type == 2) {
				UserAccountHelper userNameStringHelper = getLoginAccounts();
				selection += " and userAccount in (" + userNameStringHelper.placeholders
						+ ") ";
				String[] selectionargs1 = { name };
				selectionargs = SelectionArgs.concat(selectionargs1,
						userNameStringHelper.accounts);
			} else {
				selectionargs = new String[] { name };
			}

			// Rows are sorted by name and the first _id is returned; exceptions are not caught.
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, new String[] { "_id" },
					selection, selectionargs, "name");
			if (c != null) {
				if (c.moveToNext()) {
					id = c.getInt(0);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	 * 判断指定创建者的列表是否存在
	 * 
	 * @param listCreateUserid
	 * @param listCreateListid
	 * @param type
	 * @return
	 */
	public static boolean hasPlaylistByCreator(int listCreateUserid,
			int listCreateListid, int type) {
		// Both creator ids are inlined. For type 2, the arguments are just the account values,
		// because concat with a null first part adds nothing before them.
		String selection = "list_create_userid" + " = " + listCreateUserid
				+ " AND " + "list_create_listid" + " = " + listCreateListid;
		int id = 0;
		String selectionargs[] = null;
		Cursor c = null;
		try {
			if (type == 2) {
				UserAccountHelper userNameStringHelper = getLoginAccounts();
				selection += " AND userAccount in (" + userNameStringHelper.placeholders
						+ ") ";
				selectionargs = SelectionArgs.concat(selectionargs,
						userNameStringHelper.accounts);
			}
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, new String[] { "_id" },
					selection, selectionargs, "_id");
			if (c != null) {
				if (c.moveToNext()) {
					id = c.getInt(0);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Any matching row with a positive id makes this true; other types match across all
		// accounts.
		return id > 0;
	}

	/*
	 * 是否已经添加该专辑
	 */
	public static boolean hasPlaylistByAlbum(int listAlbumId, int type) {
		// Relies on getPlaylistIdByAlbum returning 0 for no match.
		return getPlaylistIdByAlbum(listAlbumId, type) > 0;
	}

	/*
	 * 是否已经添加该专辑
	 */
	public static int getPlaylistIdByAlbum(int listAlbumId, int type) {
		// The album id is inlined. For type 2, the account filter is added; otherwise rows of
		// every account match, and the lowest _id is returned.
		String selection = "list_album_id" + " = " + listAlbumId;
		int id = 0;
		String selectionargs[] = null;
		Cursor c = null;
		try {
			if (type == 2) {
				UserAccountHelper userNameStringHelper = getLoginAccounts();
				selectionargs = SelectionArgs.concat(selectionargs,
						userNameStringHelper.accounts);
				selection += " AND userAccount in (" + userNameStringHelper.placeholders
						+ ") ";
			}
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, new String[] { "_id" },
					selection, selectionargs, "_id");
			if (c != null) {
				if (c.moveToNext()) {
					id = c.getInt(0);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	 * 获取与当前登陆用户可以匹配的歌单账号，kugouid, 手机号和userAccount都要考虑
	 * 
	 * @return
	 */
	public static UserAccountHelper getLoginAccounts() {
		UserAccountHelper userNameStringHelper;
		// A non-positive current user id means no login. The result is an empty helper whose
		// placeholder string is empty.
		if (UserSettings.getCurrentUserId() <= 0) {
			userNameStringHelper = new UserAccountHelper(null);
		} else {
			// Each non-empty identity becomes a separate candidate, in the order user id, user
			// name, phone, email, so a row stored under any of them matches. For userId 42 and
			// name "bob" with no phone or email, the list is ["42", "bob"].
			UserData userData = UserDataUtil.getUserData();
			List<String> users = new ArrayList<String>();
			if (userData != null) {
				if (userData.getUserId() != 0)
					users.add("" + userData.getUserId());
				if (!TextUtils.isEmpty(userData.getUserName()))
					users.add(userData.getUserName());
				if (!TextUtils.isEmpty(userData.getPhone()))
					users.add(userData.getPhone());
				if (!TextUtils.isEmpty(userData.getEmail()))
					users.add(userData.getEmail());
			}
			// The settings user name is used only when userData gave no values, so a logged-in
			// user with no data still gets one candidate if that name is set.
			if (users.size() == 0) {
				String userAccount = UserSettings.getUserName();
				if (!TextUtils.isEmpty(userAccount)) {
					users.add(userAccount);
				}
			}
			userNameStringHelper = new UserAccountHelper(users);
		}
		return userNameStringHelper;
	}

	/**
	 * 统计当前登陆用户的歌单数量（不含“我喜欢”）
	 * 
	 * @return
	 */
	public static int countUserPlaylists() {
		// The favourites name is the first argument, so it binds to "name !=?" before the account
		// placeholders.
		String[] selectionArgs = { KGCommonApplication.getAppContext().getString(
				AppResources.StringIds.kg_navigation_my_fav) };

		UserAccountHelper userNameStringHelper = getLoginAccounts();

		selectionArgs = SelectionArgs.concat(selectionArgs,
				userNameStringHelper.accounts);

		StringBuilder where = new StringBuilder();
		where.append("type").append("=").append(String.valueOf(2))
				.append(" AND ").append("name").append(" !=? ").append(
						" AND ").append("userAccount").append(
						" in (" + userNameStringHelper.placeholders + ") ");

		return countRows(PlaylistsContract.playlistsPathUri,
				where.toString(), selectionArgs);
	}

	/**
	 * 返回创建的播放列表总数，不区分userAccount
	 * 
	 * @return
	 */
	public static int countCreatedPlaylists() {
		// Counts every created type 1 row, whatever its account. All values are inlined, so no
		// selection arguments are passed.
		StringBuilder where = new StringBuilder();
		where.append("create_type").append("=").append(2).append(" AND ")
				.append("type").append("=").append(String.valueOf(1));
		return countRows(PlaylistsContract.playlistsPathUri,
				where.toString(), null);
	}

	/**
	 * Uses count(*) as the projection through MediaQueryHelper and reads the single result column;
	 * a null cursor gives 0.
	 */
	private static int countRows(Uri uri, String selection,
			String[] selectionArgs) {
		int size = 0;

		String[] cols = { "count(*)" };
		Cursor c1 = MediaQueryHelper.query(
				KGCommonApplication.getAppContext(), uri, cols, selection, selectionArgs,
				null);
		if (c1 != null) {
			c1.moveToFirst();
			size = c1.getInt(0);
			c1.close();
		}
		return size;
	}

	/**
	 * 获取用户所在的全部播放列表的歌曲总数
	 * 
	 * @return
	 */
	public static int getTotalSongCount() {
		// Sums per-playlist counts, which costs one PlaylistSongDao query per type 2 playlist of
		// the login accounts; a song in two playlists is counted twice.
		int totalSongs = 0;
		ArrayList<Playlist> userPlaylists = getUserPlaylists();
		if (userPlaylists != null) {
			for (Playlist playlist : userPlaylists) {
				totalSongs += playlist.getSongCount();
			}
		}
		return totalSongs;
	}

	/**
	 * 获得用户歌单
	 * 
	 * @return
	 */
	public static ArrayList<Playlist> getUserPlaylists() {
		Cursor c = null;
		ArrayList<Playlist> lists = new ArrayList<Playlist>();
		try {
			String[] selectionArgs = { String.valueOf(2) };

			UserAccountHelper userNameStringHelper = getLoginAccounts();

			selectionArgs = SelectionArgs.concat(selectionArgs,
					userNameStringHelper.accounts);

			String selection = "type=? AND userAccount in ("
					+ userNameStringHelper.placeholders + ") ";
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, playlistColumns, selection,
					selectionArgs, null);

			// An empty cursor skips mapping and returns the empty list created above;
			// readPlaylists closes the cursor itself as well.
			if ((c != null) && (c.getCount() > 0))
				lists = readPlaylists(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return lists;
	}

	/**
	 * 读取列表信息，默认在这里读取歌单歌曲数
	 * 
	 * @param c
	 * @return
	 */
	public static ArrayList<Playlist> readPlaylists(Cursor c) {
		// Song counts are included, at one extra query per row.
		return readPlaylistsWithCount(c, true);
	}

	/**
	 * 读取列表信息
	 * 
	 * @param c
	 * @param isGetNum
	 * @return
	 */
	public static ArrayList<Playlist> readPlaylistsWithCount(Cursor c,
			boolean isGetNum) {
		ArrayList<Playlist> list = new ArrayList<Playlist>();
		try {
			// The cursor is read from its current position and closed here even on success, so
			// callers must not reuse it afterwards.
			if (c != null)
				while (c.moveToNext()) {
					Playlist p = new Playlist();

					p.setPlaylistId(c.getInt(c
							.getColumnIndexOrThrow("_id")));

					p.setName(c.getString(c
							.getColumnIndexOrThrow("name")));

					p.setListId(c.getInt(c
							.getColumnIndexOrThrow("list_id")));

					p.setVersion(c.getInt(c
							.getColumnIndexOrThrow("version")));

					p.setWeight(c.getInt(c
							.getColumnIndexOrThrow("weight")));

					p.setStatus(c.getInt(c
							.getColumnIndexOrThrow("status")));

					p.setType(c.getInt(c
							.getColumnIndexOrThrow("type")));

					p.setListType(c.getInt(c
							.getColumnIndexOrThrow("list_type")));

					p.setCreateUserId(c.getInt(c
							.getColumnIndexOrThrow("list_create_userid")));

					p.setCreateListId(c.getInt(c
							.getColumnIndexOrThrow("list_create_listid")));

					p.setCreateUserName(c.getString(c
							.getColumnIndexOrThrow("list_create_username")));

					p.setListIconPath(c.getString(c
							.getColumnIndexOrThrow("list_ico")));

					p.setTags(c.getString(c
							.getColumnIndexOrThrow("list_tags")));

					p.setIntro(c.getString(c
							.getColumnIndexOrThrow("list_intro")));

					p.setCreateVersion(c.getInt(c
							.getColumnIndexOrThrow("list_create_version")));

					p.setCreateTime(c.getLong(c
							.getColumnIndexOrThrow("list_create_time")));

					p.setListSource(c.getInt(c
							.getColumnIndexOrThrow("list_create_source")));

					p.setAlbumId(c.getInt(c
							.getColumnIndexOrThrow("list_album_id")));
					// version, weight and the other mapped fields come from the cursor.
					// list_fav_version and download_song_num are not read, so they keep Playlist
					// defaults.
					if (isGetNum)
						p.setSongCount(PlaylistSongDao.countPlaylistSongs(p
								.getPlaylistId()));

					list.add(p);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * @deprecated
	 * @param playlistId
	 * @param state
	 * @return
	 */
	@Deprecated
	public static int setPlaylistState(int playlistId, int state) {
		// Returns -1 for every input and changes nothing.
		return -1;
	}

	/**
	 * 获取激活的播放列表总数
	 * 
	 * @return
	 */
	public static int countActivePlaylists() {
		StringBuilder selection = new StringBuilder();
		Cursor c = null;
		// Counts status 1 rows across all accounts and types, without the account filter that
		// getActivePlaylists applies.
		selection.append("status").append("=1");
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, new String[] { "_id" },
					selection.toString(), null, null);
			// getCount on the _id-only cursor gives the number of matching rows.
			if (c != null)
				return c.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * 获取激活的播放列表
	 * 
	 * @return
	 */
	public static List<Playlist> getActivePlaylists() {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		Cursor c = null;
		String[] selectionargs = null;
		UserAccountHelper userNameStringHelper = getLoginAccounts();
		selectionargs = SelectionArgs.concat(selectionargs,
				userNameStringHelper.accounts);
		StringBuilder selection = new StringBuilder();
		// Matches status 1 rows that belong to a login account, plus every status 1 type 1 row
		// whatever its account. The parentheses keep the OR inside the status condition.
		selection.append("status").append("=1");
		selection.append(" and (");
		selection.append("userAccount").append(
				" in (" + userNameStringHelper.placeholders + ") ");
		selection.append(" or ");
		selection.append("type").append(" = ").append(1).append(")");
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, playlistColumns,
					selection.toString(), selectionargs, null);
			// status and song counts are not mapped here, so those fields keep Playlist defaults.
			if ((c != null) && (c.getCount() > 0)) {
				while (c.moveToNext()) {
					Playlist p = new Playlist();

					p.setPlaylistId(c.getInt(c
							.getColumnIndexOrThrow("_id")));

					p.setName(c.getString(c
							.getColumnIndexOrThrow("name")));

					p.setListId(c.getInt(c
							.getColumnIndexOrThrow("list_id")));

					p.setVersion(c.getInt(c
							.getColumnIndexOrThrow("version")));

					p.setWeight(c.getInt(c
							.getColumnIndexOrThrow("weight")));

					p.setType(c.getInt(c
							.getColumnIndexOrThrow("type")));

					p.setListType(c.getInt(c
							.getColumnIndexOrThrow("list_type")));

					p.setCreateUserId(c.getInt(c
							.getColumnIndexOrThrow("list_create_userid")));

					p.setCreateListId(c.getInt(c
							.getColumnIndexOrThrow("list_create_listid")));

					p.setCreateUserName(c.getString(c
							.getColumnIndexOrThrow("list_create_username")));

					p.setListIconPath(c.getString(c
							.getColumnIndexOrThrow("list_ico")));

					p.setTags(c.getString(c
							.getColumnIndexOrThrow("list_tags")));

					p.setIntro(c.getString(c
							.getColumnIndexOrThrow("list_intro")));

					p.setCreateVersion(c.getInt(c
							.getColumnIndexOrThrow("list_create_version")));

					p.setCreateTime(c.getLong(c
							.getColumnIndexOrThrow("list_create_time")));

					p.setListSource(c.getInt(c
							.getColumnIndexOrThrow("list_create_source")));

					p.setAlbumId(c.getInt(c
							.getColumnIndexOrThrow("list_album_id")));

					playlists.add(p);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return playlists;
	}

	/**
	 * 插入歌单, 返回行ID
	 * 
	 * @param playlist
	 * @param checkDuplicate
	 * @return
	 */
	public static long insertPlaylistAndGetId(Playlist playlist,
			boolean checkDuplicate) {
		long newPlaylistId = -1L;
		if (playlist != null) {
			// buildValues writes only a subset of columns; icon, tags, intro and creator fields
			// are not stored by this path.
			ContentValues values = buildValues(playlist);
			Uri uri = KGCommonApplication.getAppContext().getContentResolver().insert(
					PlaylistsContract.playlistsPathUri, values);
			// On success, the parsed id is also written back into the playlist, narrowed to int.
			// -1 is returned when playlist is null or the insert gives no URI.
			if (uri != null) {
				newPlaylistId = ContentUris.parseId(uri);
				playlist.setPlaylistId((int) newPlaylistId);
			}
		}
		return newPlaylistId;
	}

	/**
	 * Unlike insertPlaylist, always writes userAccount from the settings user name, even for type
	 * 1 rows, and also writes list_id and version.
	 */
	private static ContentValues buildValues(Playlist playlist) {
		ContentValues values = new ContentValues();
		values.put("list_id", Integer.valueOf(playlist.getListId()));

		values.put("weight", Integer.valueOf(playlist.getWeight()));
		values.put("name", TextUtils.isEmpty(playlist.getName()) ? "未命名" : playlist
				.getName());

		values.put("list_type", Integer.valueOf(playlist.getListType()));

		values.put("version", Integer.valueOf(playlist.getVersion()));

		values.put("type", Integer.valueOf(playlist.getType()));

		values.put("create_type", Integer.valueOf(2));

		values.put("userAccount", UserSettings.getUserName());

		values.put("list_create_source", Integer.valueOf(playlist.getListSource()));

		values.put("list_album_id", Integer.valueOf(playlist.getAlbumId()));
		return values;
	}

	public static void batchInsertPlaylists(List<Playlist> list) {
		// Writes the same columns as buildValues and queues one insert per non-null element. All
		// inserts go in a single BatchProvider.applyBatch2 call instead of through
		// applyOperationsInBatches, and the new row ids are not written back.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (Playlist playlist : list) {
			if (playlist != null) {
				ContentValues values = new ContentValues();
				values.put("list_id", Integer.valueOf(playlist.getListId()));

				values.put("weight", Integer.valueOf(playlist.getWeight()));
				values.put("name",
						TextUtils.isEmpty(playlist.getName()) ? "未命名" : playlist
								.getName());

				values.put("list_type", Integer.valueOf(playlist.getListType()));

				values.put("version", Integer.valueOf(playlist.getVersion()));

				values.put("type", Integer.valueOf(playlist.getType()));

				values.put("create_type", Integer.valueOf(2));

				values.put("userAccount", UserSettings.getUserName());

				values.put("list_create_source", Integer.valueOf(playlist.getListSource()));

				values.put("list_album_id", Integer.valueOf(playlist.getAlbumId()));

				operations.add(ContentProviderOperation.newInsert(
						PlaylistsContract.playlistsPathUri).withValues(values).build());
			}

		}
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), operations);
	}

	/**
	 * 按行ID更新播放列表的完整信息
	 * 
	 * @param playlist
	 * @return
	 */
	public static int updatePlaylist(Playlist playlist) {
		// Returns -1 for a null playlist, otherwise the row count from the provider's update.
		int count = -1;
		if (playlist == null)
			return count;
		ContentValues values = new ContentValues();
		// list_id, list_create_version and list_album_id are written only when they hold positive
		// values, so zero never overwrites a stored value; the other columns are always written.
		if (playlist.getListId() > 0) {
			values.put("list_id", Integer.valueOf(playlist.getListId()));
		}
		values.put("weight", Integer.valueOf(playlist.getWeight()));
		String pname = playlist.getName();
		// A null or whitespace-only name is stored as "未命名".
		if ((pname == null) || ("".equals(pname.trim())))
			pname = "未命名";
		values.put("name", pname);
		values.put("version", Integer.valueOf(playlist.getVersion()));
		// Any type other than 2 is stored as 1, so only those two values reach this column through
		// this method.
		if (playlist.getType() == 2)
			values.put("type", Integer.valueOf(2));
		else
			values.put("type", Integer.valueOf(1));
		values.put("create_type", Integer.valueOf(2));
		values.put("list_ico", playlist.getIconPath(-1));
		values.put("list_tags", playlist.getTags());
		values.put("list_intro", playlist.getIntro());
		values.put("list_create_time", Long.valueOf(playlist.getCreateTime()));
		if (playlist.getCreateVersion() > 0) {
			values.put("list_create_version", Integer.valueOf(playlist.getCreateVersion()));
		}
		values.put("list_create_listid", Integer.valueOf(playlist.getCreateListId()));
		values.put("list_create_userid", Integer.valueOf(playlist.getCreateUserId()));
		values.put("list_create_username", playlist.getCreateUserName());
		values.put("list_create_source", Integer.valueOf(playlist.getListSource()));
		values.put("list_fav_version", Integer.valueOf(playlist.getFavVersion()));
		// The album id is written only for source 2 lists with a positive album id.
		if ((playlist.getListSource() == 2) && (playlist.getAlbumId() > 0)) {
			values.put("list_album_id", Integer.valueOf(playlist.getAlbumId()));
		}
		// Targets the row by appending the local id to playlistsUri through ShiquContract, so no
		// where clause is passed.
		count = KGCommonApplication.getAppContext().getContentResolver().update(
				ShiquContract.appendRecordClassPath(
						PlaylistsContract.playlistsUri, playlist.getPlaylistId()),
				values, null, null);
		return count;
	}

	/**
	 * Queues one weight update per playlist, keyed by its local _id, then applies them in chunks.
	 */
	public static void batchUpdateWeights(List<Playlist> playlists) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Iterator<Playlist> iterator = playlists.iterator();
		while (iterator.hasNext()) {
			Playlist playlist = iterator.next();
			ContentProviderOperation operation = buildWeightUpdate(playlist
					.getPlaylistId(), playlist.getWeight());
			operations.add(operation);
		}
		applyOperationsInBatches(KGCommonApplication.getAppContext(), operations);
	}

	/**
	 * 更新播放列表，不包括 list_intro、list_ico 等字段
	 * 
	 * @param playlist
	 * @return
	 */
	public static int updatePlaylistRow(Playlist playlist) {
		// Unlike updatePlaylist, always writes list_id and list_type, and targets the row through
		// an _id where clause on playlistsPathUri. Icon, tags, intro and creator columns are left
		// untouched.
		int count = -1;
		if (playlist == null)
			return count;
		ContentValues values = new ContentValues();

		values.put("list_id", Integer.valueOf(playlist.getListId()));

		values.put("weight", Integer.valueOf(playlist.getWeight()));
		String pname = playlist.getName();
		if ((pname == null) || ("".equals(pname.trim())))
			pname = "未命名";
		values.put("name", pname);
		values.put("version", Integer.valueOf(playlist.getVersion()));
		if (playlist.getType() == 2)
			values.put("type", Integer.valueOf(2));
		else
			values.put("type", Integer.valueOf(1));
		values.put("create_type", Integer.valueOf(2));
		values.put("list_type", Integer.valueOf(playlist.getListType()));

		StringBuilder where = new StringBuilder();
		where.append("_id").append("=").append(playlist.getPlaylistId());
		count = KGCommonApplication.getAppContext().getContentResolver().update(
				PlaylistsContract.playlistsPathUri, values, where.toString(), null);
		return count;
	}

	/**
	 * Builds the same per-row weight updates as batchUpdateWeights.
	 */
	public static void batchResetWeights(List<Playlist> playlists) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Iterator<Playlist> iterator = playlists.iterator();
		while (iterator.hasNext()) {
			Playlist playlist = iterator.next();
			operations.add(buildWeightUpdate(playlist.getPlaylistId(),
					playlist.getWeight()));
		}
		applyOperationsInBatches(KGCommonApplication.getAppContext(), operations);
	}

	/**
	 * Matches on list_id, so every row sharing that list id, in any account, gets the new icon
	 * path.
	 */
	public static ContentProviderOperation buildIconUpdateByListId(long listId,
			String savepath) {
		StringBuilder where = new StringBuilder();
		where.append("list_id").append(" =? ");
		String[] selectionargs = { String.valueOf(listId) };
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("list_ico", savepath);
		return ContentProviderOperation.newUpdate(
				PlaylistsContract.playlistsPathUri).withValues(contentValues)
				.withSelection(where.toString(), selectionargs).build();
	}

	/**
	 * Matches one local row by _id, bound as a string argument.
	 */
	public static ContentProviderOperation buildIconUpdateById(long playlistId,
			String savepath) {
		StringBuilder where = new StringBuilder();
		where.append("_id").append(" =? ");
		String[] selectionargs = { String.valueOf(playlistId) };
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("list_ico", savepath);
		return ContentProviderOperation.newUpdate(
				PlaylistsContract.playlistsPathUri).withValues(contentValues)
				.withSelection(where.toString(), selectionargs).build();
	}

	public static void updateIcons(ArrayList<PlaylistSongTemp> playlists,
			boolean needRefreshNullPic) {
		// A null or empty input returns before any operation is built.
		if ((playlists == null) || (playlists.size() == 0)) {
			return;
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(playlists.size());
		Iterator<PlaylistSongTemp> iterator = playlists.iterator();
		while (iterator.hasNext()) {
			PlaylistSongTemp playlist = iterator.next();
			// Without needRefreshNullPic, entries with an empty icon are skipped. With it, empty
			// values are written and replace the stored icon.
			if ((!needRefreshNullPic)
					&& (TextUtils.isEmpty(playlist.getIcon())))
				continue;
			DebugLog.logError("playlist_icon",
					"要更新数据库的icon" + playlist.getPlaylistId() + "icon:"
							+ playlist.getIcon());
			// Entries without a positive playlist id are left out of the batch.
			if ((playlist == null) || (playlist.getPlaylistId() <= 0))
				continue;
			operations.add(buildIconUpdateById(playlist.getPlaylistId(),
					playlist.getIcon()));
		}

		applyOperationsInBatches(KGCommonApplication.getAppContext(), operations);
	}

	public static void updateIconsFromPics(CoverPicData picdata) {
		// picdata itself must be non-null; an empty or null pic list is a no-op.
		List<CoverPicData.PicInfo> playlists = picdata.getPicInfos();
		if ((playlists == null) || (playlists.size() == 0))
			return;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(playlists.size());
		Iterator<CoverPicData.PicInfo> iterator = playlists.iterator();
		while (iterator.hasNext()) {
			CoverPicData.PicInfo playlist = iterator.next();
			// PicInfo.listId is matched against list_id, not the local row _id.
			operations.add(buildIconUpdateByListId(playlist.listId,
					playlist.pic));
		}

		applyOperationsInBatches(KGCommonApplication.getAppContext(), operations);
	}

	public static void renamePlaylist(int playlistId, String newname) {
		// Ids of 0 or below are ignored. The name is stored as given, without the blank-name
		// fallback the other writers apply, and create_type is set to 2 again.
		if (playlistId > 0) {
			ContentValues values = new ContentValues();
			values.put("name", newname);
			values.put("create_type", Integer.valueOf(2));
			KGCommonApplication.getAppContext().getContentResolver().update(
					ShiquContract.appendRecordClassPath(
							PlaylistsContract.playlistsUri, playlistId), values, null,
					null);
		}
	}

	public static void updateSyncUserIds(int playlistId, String value) {
		// Writes the column that getLocalPlaylistByName reads back into setListSyncUserIds; ids of
		// 0 or below are ignored.
		if (playlistId > 0) {
			ContentValues values = new ContentValues();
			values.put("list_sync_user_ids", value);
			KGCommonApplication.getAppContext().getContentResolver().update(
					ShiquContract.appendRecordClassPath(
							PlaylistsContract.playlistsUri, playlistId), values, null,
					null);
		}
	}

	public static int findPlaylistIdByName(String listName) {
		// Returns -1, not 0, when no row matches, unlike getPlaylistIdByName. No type filter is
		// applied, and exceptions are logged rather than thrown.
		int result = -1;
		String[] selectionargs = { listName };
		UserAccountHelper userNameStringHelper = getLoginAccounts();
		selectionargs = SelectionArgs.concat(selectionargs,
				userNameStringHelper.accounts);

		StringBuilder where = new StringBuilder();
		where.append("name").append(" =? ").append(" AND ")
				.append("userAccount").append(
						" in (" + userNameStringHelper.placeholders + ") ");
		Cursor c = null;
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(
					PlaylistsContract.playlistsPathUri, new String[] { "_id" },
					where.toString(), selectionargs, null);
			if ((c != null) && (c.moveToNext())) {
				result = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c)
				c.close();
		}
		return result;
	}

	public static int updatePlaylistVersion(int id, int version) {
		// Returns the number of updated rows, or 0 if the update throws.
		int result = 0;
		try {
			ContentValues values = new ContentValues(1);
			values.put("version", Integer.valueOf(version));

			result = KGCommonApplication.getAppContext().getContentResolver().update(
					ShiquContract.appendRecordClassPath(
							PlaylistsContract.playlistsUri, id), values, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * curMaxWeight is stored as the weight as given; the playlist id is bound as a string
	 * argument.
	 */
	public static ContentProviderOperation buildWeightUpdate(long playlistId,
			int curMaxWeight) {
		StringBuilder where = new StringBuilder();
		where.append("_id").append(" =? ");
		String[] selectionargs = { String.valueOf(playlistId) };
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("weight", Integer.valueOf(curMaxWeight));
		return ContentProviderOperation.newUpdate(
				PlaylistsContract.playlistsPathUri).withValues(contentValues)
				.withSelection(where.toString(), selectionargs).build();
	}

	public static void applyOperationsInBatches(Context context,
			ArrayList<ContentProviderOperation> mOperations) {
		// Every chunk goes to the authority of playlistsPathUri. A null or empty list does
		// nothing, and exceptions are only logged.
		try {
			if ((mOperations != null) && (mOperations.size() > 0))
				if ((mOperations.size() > maxBatchSize)
						&& (maxBatchSize != -1)) {
					int totalsize = mOperations.size();
					// Example with 1200 operations: batchcount is 1200/500+1 = 3. The first two
					// chunks take indexes 0-499 and 500-999, and the last takes valueSize
					// 1200-500*2 = 200, indexes 1000-1199.
					int batchcount = totalsize / maxBatchSize + 1;
					for (int i = 0; i < batchcount; ++i) {
						ArrayList<ContentProviderOperation> tempOperationList = new ArrayList<ContentProviderOperation>();
						int valueSize = maxBatchSize;
						if (batchcount == i + 1) {
							valueSize = totalsize - maxBatchSize
									* (batchcount - 1);
						}
						for (int j = i * maxBatchSize; j < maxBatchSize * i
								+ valueSize; ++j) {
							tempOperationList.add(mOperations.get(j));
						}
						// Each chunk is a separate applyBatch call, so a failure in a later chunk
						// leaves earlier chunks applied; the exception ends the loop.
						context.getContentResolver().applyBatch(
								PlaylistsContract.playlistsPathUri.getAuthority(),
								tempOperationList);
					}
				} else {
					// Lists of up to maxBatchSize operations, or of any size when it is -1, go in
					// one call.
					context.getContentResolver().applyBatch(
							PlaylistsContract.playlistsPathUri.getAuthority(),
							mOperations);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the row's userAccount so queryPlaylists can compare accounts when it removes
	 * duplicates.
	 */
	private static class PlaylistWithUserAccount extends Playlist {
		String userAccount;
	}

	public static class SelectionArgs {
		/**
		 * Returns a new array with the first part's elements followed by the second's. Either part
		 * may be null, and both null give an empty array. Callers rely on this order to match
		 * placeholder positions.
		 */
		public static String[] concat(String[] firstPart, List<String> secondPart) {
			List<String> args = new ArrayList<String>();
			if (firstPart != null) {
				for (int i = 0; i < firstPart.length; ++i) {
					args.add(firstPart[i]);
				}
			}
			if (secondPart != null) {
				for (int i = 0; i < secondPart.size(); ++i) {
					args.add(secondPart.get(i));
				}
			}
			String[] arrayArgs = new String[args.size()];
			return args.toArray(arrayArgs);
		}
	}

	/**
	 * Pairs a list of account values with a placeholder string holding one "?" per value, so both
	 * can be spliced into an "in (...)" clause.
	 */
	public static class UserAccountHelper {
		List<String> accounts;
		String placeholders;

		/**
		 * Example: ["42", "bob"] gives placeholders "?, ?". A null list gives an empty list and an
		 * empty string, and an empty list also gives an empty string.
		 */
		public UserAccountHelper(List<String> userAccounts) {
			if (userAccounts != null) {
				// Keeps the caller's list itself, so later changes to it change the arguments but
				// not the placeholder count.
				this.accounts = userAccounts;

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < userAccounts.size(); ++i) {
					if (sb.length() != 0) {
						sb.append(", ");
					}
					sb.append("?");
				}
				this.placeholders = sb.toString();
			} else {
				this.accounts = new ArrayList<String>();
				this.placeholders = "";
			}
		}

		@Override
		public String toString() {
			// Shows the account values, never null, because the constructor always sets the list.
			return this.accounts.toString();
		}
	}
}
