/*
 * Decides how a batch of songs to be downloaded is reported to a DownloadCallback, based on
 * requested quality, login, fee type and server answers. downloadSongs turns the quality into a
 * level and may start a permission fetch on a separate thread. It rejects qualities 3 and above
 * when the user id is 0. It fills unknown fee types through SongFeeQuery, then dispatchSongs
 * splits VIP songs (fee type 1) from the rest and chooses the callback. The fee and status queries
 * are called on the caller's thread.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.download.query.DownloadStatusQuery;
import com.zaltatro.framework.download.query.SongFeeQuery;
import com.zaltatro.framework.useraccount.permission.fetch.VipPermissionFetcher;

import java.util.ArrayList;

/**
 * 下载控制器 用来检测下载歌曲的版权、费用
 */
public class DownloadController {

	public interface FinishListener {
		public void onFinished();
	}

	private static DownloadController instance;

	private DownloadController() {
	}

	public synchronized static DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}

	/**
	 * Maps quality to an ordered level: LOW 1, HIGH 2, HIGHEST 3, SUPER 4; any other value, null
	 * included, gives 0.
	 */
	public static int qualityLevel(SongQuality pQuality) {
		int quality = 0;
		if (pQuality == SongQuality.QUALITY_LOW) {
			quality = 1;
		} else if (pQuality == SongQuality.QUALITY_HIGH) {
			quality = 2;
		} else if (pQuality == SongQuality.QUALITY_HIGHEST) {
			quality = 3;
		} else if (pQuality == SongQuality.QUALITY_SUPER) {
			quality = 4;
		}
		return quality;
	}

	/**
	 * 歌曲下载回调
	 */
	public interface DownloadCallback {
		/**
		 * 经过判定，成功
		 * @param pKGSongs
		 *            需要下载的歌曲集合 全部符合要求
		 * @param pQuality
		 */
		public void onSongs(final KGSong[] pKGSongs, SongQuality pQuality);

		/**
		 * 经过判定，部分成功
		 * @param pNotChargeSongs
		 *            无费次歌曲队形数组
		 * @param pChargeSongs
		 *            付费歌曲队形数组
		 * @param pQuality
		 */
		public void onSplitSongs(final KGSong[] pNotChargeSongs, final KGSong[] pChargeSongs, SongQuality pQuality);

		/**
		 * 经过判定，失败
		 * @param pMessage
		 *            提示消息为 "" 不提示错误消息，仍然继续执行下载流程
		 */
		public void onMessage(String pMessage);

	}

	public void downloadSongs(final KGSong[] pKGSongs, SongQuality pQuality, final DownloadCallback pCb) {
		int quality = qualityLevel(pQuality);
		String maxDownloadQuality = EnvManager.getMaxDownloadQuality();
		// A missing or non-numeric maximum leaves 0, so every quality of level 1 or more counts as
		// above the maximum.
		int maxDownloadQualityInt = 0;
		try {
			maxDownloadQualityInt = Integer.parseInt(maxDownloadQuality);
		} catch (Exception e) {
		}
		DebugLog.logDebug("downcontrol", "quality=" + quality + " maxDownloadQualityInt=" + maxDownloadQualityInt);

		// 1.检查当前用户是否具有下载权限
		Context context = KGApplication.getAppContext();
		// The permission fetch is started but not awaited, so this call decides with the current
		// permission state.
		if (!EnvManager.getPermissionsStatus()
				&& AppInfoUtils.canUseNetwork(context)) {
			new Thread() {
				public void run() {
					VipPermissionFetcher requestor = new VipPermissionFetcher(context,
							UserSettings.getCurrentUserId(),
							AppInfoUtils.getClientVersion(context));
					requestor.fetchPermissions();
				}
			}.start();
		}

		// Levels 3 and 4 (HIGHEST, SUPER) need a user id other than 0, or only a message is sent.
		if (quality >= qualityLevel(SongQuality.QUALITY_HIGHEST)
				&& UserSettings.getCurrentUserId() == 0) {
			if (null != pCb) {
				pCb.onMessage("登录后才能下载此音质");
			}
		} else {
			// 2.查询价费接口中不存在的歌曲
			ArrayList<KGSong> unknownsongs = new ArrayList<KGSong>();
			for (int index = 0; index < pKGSongs.length; index++) {
				// Fee type -1 marks a song whose fee is not yet known.
				if (pKGSongs[index].getFeeType() == -1) {
					unknownsongs.add(pKGSongs[index]);
				}
			}
			// Unknown fees are queried only when the quality exceeds the maximum; otherwise they
			// stay -1 and dispatchSongs treats them as non-VIP.
			if (unknownsongs.size() > 0 && quality > maxDownloadQualityInt) {
				SongFeeQuery songFeeQuery = new SongFeeQuery(unknownsongs);
				ArrayList<KGSong> kgSongs = songFeeQuery.querySongFees();
				for (int index = 0; index < pKGSongs.length; index++) {
					KGSong song = pKGSongs[index];
					// Results are matched by hash, so a song with an empty hash keeps its old fee
					// type.
					for (int innerIndex = 0; innerIndex < kgSongs.size(); innerIndex++) {
						KGSong tempSong = kgSongs.get(innerIndex);
						if (!TextUtils.isEmpty(song.getHashValue()) &&
								song.getHashValue().equals(tempSong.getHashValue())) {
							song.setFeeType(tempSong.getFeeType());
						}
					}
				}
				dispatchSongs(quality > maxDownloadQualityInt, pKGSongs, pQuality, pCb);
			} else
				dispatchSongs(quality > maxDownloadQualityInt, pKGSongs, pQuality, pCb);
		}
	}

	/**
	 * Reports each batch as follows. With no VIP songs, everything goes to onSongs. With VIP songs
	 * and isCanDownload set, a mix of free and VIP songs is split, and VIP-only gives
	 * onMessage(""). Otherwise the server status query decides, or all songs go to onSongs when
	 * the server need not be asked.
	 */
	public void dispatchSongs(boolean isCanDownload, KGSong[] pKGSongs, SongQuality pQuality, final DownloadCallback pCb) {
		ArrayList<KGSong> vipsongs = new ArrayList<KGSong>();
		ArrayList<KGSong> freesongs = new ArrayList<KGSong>();
		for (int index = 0; index < pKGSongs.length; index++) {
			if (pKGSongs[index].getFeeType() == 1) { //VIP歌曲
				vipsongs.add(pKGSongs[index]);
			} else {
				freesongs.add(pKGSongs[index]);
			}
		}
		if (vipsongs.size() > 0) {
			if (isCanDownload) {
				if (pCb != null && freesongs.size() > 0) {
					KGSong[] vipsongsArr = new KGSong[vipsongs.size()];
					vipsongs.toArray(vipsongsArr);
					KGSong[] freesongsArr = new KGSong[freesongs.size()];
					freesongs.toArray(freesongsArr);
					pCb.onSplitSongs(freesongsArr, vipsongsArr, pQuality);
				} else if (pCb != null) {
					pCb.onMessage("");
				}
			} else if (EnvManager.getNeedAskToServerForDown()) {
				KGSong[] vipsongsArr = new KGSong[vipsongs.size()];
				vipsongs.toArray(vipsongsArr);

				KGSong[] freesongsArr = new KGSong[freesongs.size()];
				freesongs.toArray(freesongsArr);
				Context context = KGApplication.getAppContext();

				DownloadStatusQuery statusQuery = new DownloadStatusQuery(context,
						vipsongsArr,
						(short) pQuality.getValue());

				DownloadStatusQuery.ConfirmResult confirmResult = statusQuery.queryStatus();
				DebugLog.logDebug("downcontrol", "dcd=" + confirmResult);
				// A null result or a status outside 144 and 152..157 ends without any callback.
				if (confirmResult != null) {
					int status = confirmResult.status;
					if (144 == status) {
						if (null != pCb) {
							pCb.onSongs(pKGSongs, pQuality);
						}
					} else if (status >= 152 && status <= 157) {
						if (null != pCb) {
							// The free array may be empty here, unlike in the isCanDownload
							// branch.
							pCb.onSplitSongs(freesongsArr, vipsongsArr, pQuality);
						}
					}
				}

			} else {
				if (null != pCb) {
					pCb.onSongs(pKGSongs, pQuality);
				}
			}
		} else {
			if (null != pCb) {
				pCb.onSongs(pKGSongs, pQuality);
			}
		}
	}
}
