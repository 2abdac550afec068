/*
 * Static helpers for the fee flow. They turn goods or music into goods resources, read bit flags
 * on goods and song charge values, map qualities to level codes, and check local files and
 * download tasks. Charge values are read as parallel bit groups: canPlayMusic ties bits 1 and 2 to
 * the hash, 0x10 and 0x20 to the high-quality hash, and 0x100 and 0x200 to the lossless hash.
 * isChargeRequired tests the 1 bits of those three nibbles and hasChargeFlagGroupTwo the 4 bits.
 * filterUnfetchedSongs combines the local music table, download tasks and removeLocalMusic to find
 * songs still to be fetched, and the fee checks also read configuration and the user's VIP type.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.musicfees.goods.entity.Goods;
import com.zaltatro.common.musicfees.goods.entity.GoodsResource;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicFeesUtils {
	/**
	 * A null goods still yields an empty resource, unlike getResourceFromMusic, which returns
	 * null. A present goods with an empty hash gets an empty hash, and any other hash is
	 * lowercased.
	 */
	public static GoodsResource getResourceFromGoods(Goods goods){
		GoodsResource resource = new GoodsResource();
		if(goods != null){			
			if(!TextUtils.isEmpty(goods.getHash())){
				String hash = goods.getHash().toLowerCase();
				resource.setHash(hash);
			} else {
				resource.setHash("");
			}
			resource.setName(goods.getName());
			resource.setAlbumId(goods.getAlbumId());
			resource.setType(goods.getType());
			resource.setLevel(goods.getLevel());
		}
		return resource;		
	}
	/**
	 * An empty music hash or album id leaves that field unset; level is always 0 and the type is
	 * the music resource type.
	 */
	public static GoodsResource getResourceFromMusic(KGMusic music){
		if(music == null){
			return null;
		}
		GoodsResource resource = new GoodsResource();		
		if(!TextUtils.isEmpty(music.getHash())){
			String hash = music.getHash().toLowerCase();
			resource.setHash(hash);
		}
		resource.setName(music.getDisplayName());
		if(!TextUtils.isEmpty(music.getAlbumIdStr())){
			resource.setAlbumId(music.getAlbumIdStr());
		}
		resource.setLevel(0);
		resource.setType(FeeConstants.RESOURCE_TYPE_MUSIC);
		return resource;		
	}
	
	public static boolean isAlbumGoods(Goods goods){
		if(goods == null) return false;
		return ("album".equalsIgnoreCase(goods.getType()));
	}
	
	public static boolean isPrepaidGoods(Goods goods){
		// Both this and isSubscribedGoods need paid flag bit 4. They differ only in purchase flag
		// bit 1 versus bit 2, and the goods must be non-null.
		return hasFlagFour(goods) && (goods.getPurchaseFlags() & 0x00000001) > 0;
	}
	
	public static boolean isSubscribedGoods(Goods goods){
		return hasFlagFour(goods) && (goods.getPurchaseFlags() & 0x00000002) > 0;
	}
	
	public static boolean hasPaidFlag(Goods goods){
	    // Flag bits 2 and 4 count as paid, so flag 6 or 4 gives true. Flag 1 gives false here but
	    // still makes isFeeGoods true through hasFlagOne.
	    return (goods.getFlag() & 6) > 0;
	}
	
    public static boolean isFeeGoods(Goods goods){
        return hasFlagOne(goods) || hasPaidFlag(goods);
    }
    
    public static boolean hasFlagOne(Goods goods){
        return (goods.getFlag() & 1) > 0;
    }
	
	public static boolean hasStock(Goods goods){
		return (goods.getStock() > 0);
	}
	/**
	 * 是否是免费商品
	 * 当接口没有商品返回时，也是默认付费的
	 * @param goods
	 * @return
	 */
	public static boolean isFreeGoods(Goods goods){
		if(goods == null){
			return false;
		}
		/*
		 * 免费商品的判定条件是没有庫存， 或者有庫存的情況下，flag和paidflag都爲0才是免費商品
		 */
		return !hasStock(goods)	|| (goods.getFlag() == 0 && goods.getPaidFlag() == 0 );
	}
	
	public static int qualityToCode(SongQuality quality){
		// Any quality without its own case, such as QUALITY_HIGH, keeps the default code 2; a null
		// quality makes the switch throw a NullPointerException.
		int value = 2;
		switch(quality){
		case QUALITY_LOW:
			value = 1;
			break;
		case QUALITY_STANDARD:
			value = 2;
			break;
		case QUALITY_HIGHEST:
			value = 4;
			break;
		case QUALITY_SUPER:
			value = 5;
			break;
		}
		return value;
	}
	
	/**
	 * 是否能播放音乐
	 * @param music
	 * @return
	 */
	public static boolean canPlayMusic(KGMusic music){
	    // Playing is refused when the charge has the 2-bit group set for every hash the music has,
	    // or failing that the 1-bit group. With only a standard hash the masks are 2 then 1, so
	    // charge 2 or 1 returns false while 0x10 returns true. With no hash at all both masks are
	    // 0, so any positive charge returns false.
	    int mask = 0;
	    int charge = music.getChargeFlag();
	    mask |= (TextUtils.isEmpty(music.getHash()) ? 0 : 2);
	    mask |= (TextUtils.isEmpty(music.getHighQualityHash()) ? 0 : 32);
	    mask |= (TextUtils.isEmpty(music.getLosslessHash()) ? 0 : 512);
	    
	    if(charge > 0 && (charge & mask) == mask){
	        return false;
	    }
	    mask = 0;
	    mask |= (TextUtils.isEmpty(music.getHash()) ? 0 : 1);
	    mask |= (TextUtils.isEmpty(music.getHighQualityHash()) ? 0 : 16);
	    mask |= (TextUtils.isEmpty(music.getLosslessHash()) ? 0 : 256);
	    if(charge > 0 && (charge & mask) == mask){
            return false;
        }	    
	    return true;
	}
	
	public static boolean isChargeRequired(int charge){
	    // True for a positive charge with any of bits 0x1, 0x10 or 0x100, so 0x110 is true and
	    // 0x22 is false; zero and negative values never require a charge.
	    if(charge > 0){
	        if( (charge & 0x00000001) == 0x00000001 
	                || (charge & 0x00000010) == 0x00000010
	                || (charge & 0x00000100) == 0x00000100){
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean hasFlagTwo(Goods goods){
	    return (goods.getPaidFlag() & 2) == 2;
	}
	
	public static boolean hasFlagFour(Goods goods){
	    return (goods.getPaidFlag() & 4) == 4;
	}
	
	public static boolean hasFlagEight(Goods goods){
	    return (goods.getPaidFlag() & 8) == 8;
	}

	/**
	 * Restricted only when the charge is positive and has bit 8: 9 gives false, while 7 or -1
	 * gives true.
	 */
	public static boolean isNotRestricted(int charge) {
		return charge <= 0 || (charge & 8) != 8;
	}
	
	public static boolean hasChargeFlagGroupTwo(int charge){
	    if(charge > 0){
            if( (charge & 0x00000004) == 0x00000004
                    || (charge & 0x00000040) == 0x00000040
                    || (charge & 0x00000400) == 0x00000400){
                return true;
            }
        }
        return false;
	}

	public static boolean isSuperQualityEnabled() {
		// Only a configured value of exactly 1 enables super quality.
		int is = ConfigManager.getInstance().getInt(ConfigKeys.SUPER_QUALITY_ENABLED);
		return is==1?true:false;
	}
	/**
	 * 返回音质高于给定音质的下载任务的hash
	 * @param songCollection
	 * @param quality
	 * @return
	 */
    public static ArrayList<String> getCachedSongPaths(Collection<KGSong> songCollection,
			final int quality){
        List<DownloadTask> mDownloadingList = null;
        ArrayList<String> mCaches = null;
        
        // Null or empty input gives null; otherwise the list is non-null even when no task
        // matches.
        if(songCollection == null || songCollection.size() == 0){
            return null;
        }
        ArrayList<KGSong> songsNoDuplicate=new ArrayList<KGSong>();
	    songsNoDuplicate.addAll(songCollection);
        mDownloadingList = DownloadTaskDao.getDownloadTaskByHash(songsNoDuplicate);
        mCaches = new ArrayList<String>();
        if(mDownloadingList != null && mDownloadingList.size() > 0){
        	for(int i=0; i<mDownloadingList.size(); i++){
        		DownloadTask task = mDownloadingList.get(i);
        		// Only tasks of strictly higher quality count, so a task at exactly the requested
        		// quality is not reported.
        		if(task != null && task.getQuality() > quality){
        		    mCaches.add(task.getHash());
        		}
        	}
        }
        return mCaches;
	}

	public static Collection<KGSong> filterUnfetchedSongs(Collection<KGSong> songCollection, final int quality){
		ArrayList<LocalMusic> mCaches = null;
		
		if(songCollection == null || songCollection.size() == 0){
			return null;
		}
		
		//为防止不同专辑下的同首歌没有添加上
		LinkedHashMap<String, KGSong> map = new LinkedHashMap<String, KGSong>();
		for(KGSong song : songCollection){
			if(song.getAlbumId() != 0){
				map.put(song.getHashValue() + song.getAlbumId(), song);
			} else {
				map.put(song.getHashValue(), song);
			}
		}
		
		Collection<KGSong> uniqueSongs = map.values();
		
		// The array is one slot shorter than the map. toArray returns a new array of the right
		// size when the one passed is too small, so every unique song is copied.
		KGSong tempKGSong[]=  new KGSong[uniqueSongs.size()-1];
		tempKGSong = uniqueSongs.toArray(tempKGSong);
		ArrayList<KGSong> songsNoDuplicate =
				new ArrayList<KGSong>(
				Arrays.asList(tempKGSong));
				
		mCaches = LocalMusicDao.getSameMusicListInSongs(songsNoDuplicate);
		
		ArrayList<LocalMusic> availabelLocalMusic = new ArrayList<LocalMusic>();
		// Local copies count at the requested quality or above. A record whose file is gone is
		// deleted through removeLocalMusic with cancel code 7 and is not counted.
		for (int i = 0; i < mCaches.size(); i++) {
			if (mCaches.get(i).getKGFile() != null
					&& mCaches.get(i).getKGFile().getQuality() >= quality) {
				if(mCaches.get(i).isFileExists()){
					availabelLocalMusic.add(mCaches.get(i));
				} else {//离线歌曲，文件已删？
					removeLocalMusic(mCaches.get(i).getFileId(), 7,
							mCaches.get(i).getFilePath());
				}
			}
		}
		// 第二步，去掉正在下载的歌曲
		ArrayList<String> mDownloadingCaches = getCachedSongPaths(songCollection, quality);
		// Download hashes are looked up from the original collection, not the deduplicated list.
		// Each match is removed and i is stepped back, so the song shifted into slot i is not
		// skipped.
		if(mDownloadingCaches != null){
			for(int i=0; i<songsNoDuplicate.size(); i++){

				if (songsNoDuplicate.get(i).getHashValue() != null &&
						mDownloadingCaches.contains(songsNoDuplicate.get(i).getHashValue())) {
					songsNoDuplicate.remove(i);
					i--;
					
				}
			}
		}
		
		//对比本地歌曲
		for (int i = 0; i < songsNoDuplicate.size(); i++) {
			// A song whose hash matches any available local file is removed with the same step
			// back, and break moves on to the next song.
			for (int j = 0; j < availabelLocalMusic.size(); j++) {
				if (songsNoDuplicate.get(i).getHashValue()!=null && 
						songsNoDuplicate.get(i).getHashValue().equals(
					availabelLocalMusic.get(j).getHash())) {
					songsNoDuplicate.remove(i);
					i--;
					break;
				}
			}
		}
		
		songsNoDuplicate.trimToSize();
		
		// An empty result is returned as null, so callers get null both for empty input and when
		// nothing remains to fetch.
		return songsNoDuplicate.size()>0?songsNoDuplicate:null;
	}
	
	public static void removeLocalMusic(long audioId, int isCancelDownload,
			String path) {
		// Nothing happens when no local music has this file id; otherwise the cancel code and path
		// are passed on to cancelFileAtPath.
		LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(audioId);
		if (localMusic != null) {
			FileServiceFacade.cancelFileAtPath(
					localMusic.getFileId(), isCancelDownload, true, path);
			 
			DownloadTaskDao.deleteDwonloadBySongFileId(
					localMusic.getMusicId(), localMusic.getFileId(), 0);
			// 去除自动添加到我的下载的历史
			BackgroundServiceUtil.removeNewAddKGSongId(localMusic.getKGSongId());
			LocalMusicDao.deleteLocalMusic(new LocalMusic[]{localMusic});
			long[] id_array = {localMusic.getFileId()};
			// The track leaves the playback queue before the queue size is checked, so deleting
			// the last queued track also sends the playback-end broadcast.
			PlaybackServiceUtil.removeTrackById(id_array);
			// 发广播删除完毕
			BroadcastHelper.sendBroadcast2(new Intent(
					"com.zaltatro.android.delete_audio_over"));
			// 发广播,在播放中去掉这首歌
			BroadcastHelper.sendBroadcast2(new Intent(
					"com.zaltatro.android.remove_audio"));
			// 如果删除了最后一首音乐，那么这里要发播放结束广播
			if (PlaybackServiceUtil.getQueueSize() == 0) {
				BroadcastHelper.sendBroadcast2(new Intent(
						"com.zaltatro.android.music.playbackend"));
			}
		}
	}

	public static boolean needsPayment(Goods good){
	    // Payment needs non-null goods and fees enabled in config. It also needs either paid flag
	    // bit 2 or 4, or paid flag bit 8 for a user with a valid VIP type.
	    return good != null 
	            && isFeeEnabled() 
	            && ( hasPaidFlag(good) 
	                    || (hasFlagEight(good) && UserSettings.isValidVipType() ) );
	}

	public static boolean needsPaymentForTasks(
			List<FeeResource<DownloadTask>> mFeeResourceDatas) {
		// Only the goods of the first resource are checked; a null or empty list never needs
		// payment.
		if(mFeeResourceDatas != null && mFeeResourceDatas.size() > 0){
			return needsPayment(mFeeResourceDatas.get(0).getGoods());
		}
		return false;
	}

	public static boolean isFeeEnabled() {
		// Any non-zero config value enables fees.
		return ConfigManager.getInstance().getInt(com.zaltatro.common.config.ConfigKeys.MUSIC_FEES_ENABLED) != 0;
	}

	public static boolean hasSuperQualityLocal(KGMusicWrapper musicWrapper, String hash, int quality) {
		boolean isExistSuperInLocal = false;
		// With no wrapper, or one that is neither from music nor from file, the given hash is
		// tried with no name. A music wrapper tries the given hash and then its own hash, both
		// with its name. A file wrapper tries only its own hash.
		if(musicWrapper == null){
			DebugLog.logInfo("MusicFeesUtils", "existSuperInLocal---------1");
			isExistSuperInLocal = existsInLocal(hash, "", quality);
		} else if(musicWrapper.isFromMusic()){
			DebugLog.logInfo("MusicFeesUtils", "existSuperInLocal---------2");
			isExistSuperInLocal = existsInLocal(hash, musicWrapper.getMusicName(), quality);
			if(!isExistSuperInLocal){
				DebugLog.logInfo("MusicFeesUtils", "existSuperInLocal---------3");
				isExistSuperInLocal = existsInLocal(musicWrapper.getHash(), musicWrapper.getMusicName(), quality);
			}
		} else if(musicWrapper.isFromFile()){
			DebugLog.logInfo("MusicFeesUtils", "existSuperInLocal---------4");
			isExistSuperInLocal = existsInLocal(musicWrapper.getHash(), musicWrapper.getMusicName(), quality);
		} else {
			DebugLog.logInfo("MusicFeesUtils", "existSuperInLocal---------5");
			isExistSuperInLocal = existsInLocal(hash, "", quality);
		}
		DebugLog.logInfo("MusicFeesUtils", "existSuperInLocal is exist " + isExistSuperInLocal);
		return isExistSuperInLocal;
	}
	
	private static boolean existsInLocal(String hash, String musicName,
			int quality) {
		boolean isExist = false;
		// An empty hash gives false without any name lookup. Otherwise a match by hash and quality
		// wins; failing that, any file with the same music name at exactly this quality whose path
		// still exists counts.
		if (!TextUtils.isEmpty(hash)) {
			isExist = FileDao.isExistFileByHashAndHolder(hash, quality);
			DebugLog.logInfo("MusicFeesUtils", "existInLocal---------1");
			if (!isExist) {
				DebugLog.logInfo("MusicFeesUtils", "existInLocal---------2");
				List<KGFile> list = FileDao.getByMusicName(musicName);
				for (KGFile file : list) {
					if (file.getQuality() == quality &&
							FileUtils.pathExists(file.getFilePath())) {
						isExist = true;
						break;
					}
				}
			}
			DebugLog.logInfo("MusicFeesUtils", "existInLocal is exist " + isExist);
		}
		return isExist;
		
	}

	public static boolean isLocallyAvailable(String hash, String name) {
		// The lookup is skipped only when both hash and name are empty.
		if(TextUtils.isEmpty(hash) && TextUtils.isEmpty(name)) return false;
		return FileDao.hasExistingFile(hash, name);
	}
}
