/*
 * Parses one JSON answer of the recognition server into status flags and a BillSongPage of KGSong
 * objects. parse() leaves response null when the data is empty, when status is not 1, when the
 * list is missing or empty, or when decoding fails, and isValid() reports exactly that case. Only
 * the first item's offset is kept, as the page's time offset.
 */
package com.zaltatro.framework.musichunter.fp2013.stop;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.bills.page.BillSongPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 识别服务器的应答：
 * {"status":1,"error_code":0,"exact":1,"upload_pcm":0,
 *  "data":[{"songname":"","singername":"","hash":"","duration":秒,"offset":毫秒,"score":0..100},...]}
 * offset 是录音开始时在歌曲里的位置
 */
public class FingerprintResult implements ReceiveResult {
	private int status;
	private int errorCode;
	private boolean exact;
	private boolean uploadPcm;
	private BillSongPage response;

	public void parse(byte[] data) {
		// Null or empty data leaves every field at its default of 0, false or null.
		if (data == null || data.length == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(new String(data, "utf-8"));
			status = json.optInt("status");
			errorCode = json.optInt("error_code");
			// optInt gives 0 for a missing key, so exact is true only for an explicit 1. The same
			// holds for upload_pcm.
			exact = json.optInt("exact") == 1;
			uploadPcm = json.optInt("upload_pcm") == 1;
			JSONArray list = json.optJSONArray("data");
			// The flags parsed above stay set even when no songs follow.
			if (status != 1 || list == null || list.length() == 0) {
				return;
			}
			ArrayList<KGSong> songs = new ArrayList<KGSong>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				KGSong song = new KGSong("听歌识曲");
				String singer = item.optString("singername");
				String name = item.optString("songname");
				// A singer "A" and a song name "B" give the display name "A - B".
				song.setDisplayName(singer + " - " + name);
				song.setArtistName(singer);
				song.setTrackName(name);
				song.setHashValue(item.optString("hash"));
				// Seconds become milliseconds, so 215 becomes 215000.
				song.setDuration(item.optLong("duration") * 1000);
				songs.add(song);
			}
			response = new BillSongPage();
			response.setSongs(songs);
			response.setRecordCount(songs.size());
			// Only the first, best-matching entry's offset is kept.
			response.setTimeOffset(list.getJSONObject(0).optInt("offset"));
		} catch (JSONException e) {
			// On a parse failure the status becomes 0, the flags read before the failure remain,
			// and response stays null because it is assigned only after the loop.
			status = 0;
		} catch (UnsupportedEncodingException e) {
			status = 0;
		}
	}

	@Override
	public boolean isExact() {
		return exact;
	}

	@Override
	public BillSongPage getResponse() {
		return response;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getSummary() {
		// For example, "status=1 error_code=0 exact=true songs=3".
		return "status=" + status + " error_code=" + errorCode + " exact=" + exact + " songs="
				+ (response == null ? 0 : response.getRecordCount());
	}

	@Override
	public boolean shouldUploadPcm() {
		return uploadPcm;
	}

	@Override
	public boolean isValid() {
		return response != null;
	}
}
