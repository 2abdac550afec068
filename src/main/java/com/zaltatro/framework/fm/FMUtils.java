/*
 * Bridges FM song entries into the music library: a SongEntry is converted to a KGSong, then
 * handed to the hosting AbsBaseActivity for download, to CloudMusicUtil for adding to or deleting
 * from the favourites playlist, or to an avatar loader for the artist image. The favourites
 * methods resolve the playlist the same way: by name, falling back to id 1. Adding registers one
 * shared local receiver, guarded by a static flag, whose success broadcasts drive toasts and a
 * button refresh broadcast; removal reports its result directly.
 */
package com.zaltatro.framework.fm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.download.OfflineManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.module.fm.model.SongEntry;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.BitmapHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;
import java.util.List;

public class FMUtils {

	/**
	 * The activity must be an AbsBaseActivity because it is cast without a check; the download
	 * directory is resolved by SdcardManager from a fixed relative path.
	 */
	public static void downloadMusicWithSelector(Activity activity,SongEntry songEntry) {
		KGSong kgSong = SongEntrhToKGSong(songEntry);
		String newavailable = SdcardManager.resolveCurrentPath(
				"/kugou/down_c/default/");
		((AbsBaseActivity) activity).downloadMusicWithSelector(kgSong,
				newavailable);
	
	}
	
	/**
	 * 转换成KGsong音乐.
	 */
	private static KGSong SongEntrhToKGSong(SongEntry songEntry)
	{
		if(songEntry == null) return null;
		KGSong kgsong ;
		// A blank hash key falls back to a fixed non-empty placeholder string, so every converted
		// song still gets a key.
		if(!StringUtils.isEmpty(songEntry.getHashKey())){
			kgsong = new KGSong(songEntry.getHashKey());
		}else{
            kgsong = new KGSong("未知来源");
		}
		// Type 1 and hash type 300 are fixed for every converted entry; the display name joins
		// artist and song, so artist A and song B give "A - B", and a null artist gives "null -
		// B".
		kgsong.setType(1);
		kgsong.setArtistName(songEntry.getArtistName());
		kgsong.setDisplayName(songEntry.getArtistName() + " - " + songEntry.getSongName());
		kgsong.setSize(songEntry.getStartTime());
		
		kgsong.setHashValue(songEntry.getLyricUrl());
		kgsong.setHashType(300);
		kgsong.setHash_320(songEntry.getPreviewUrl());
		// The int cast narrows the sample rate, so any fractional or out-of-range part is lost.
		kgsong.setSize_320((int)songEntry.getSampleRate());
		//根据有无无损来判断
		
		if(songEntry.getHighUrl() != null)
		{
		     // With a high URL present, it and the channel count fill the lossless hash and size;
		     // otherwise the low URL and version are used, even when the low URL is null.
		     kgsong.setSqHash(songEntry.getHighUrl());
		     kgsong.setSqSize((int) songEntry.getChannels());
		}  
		else
		{
		     kgsong.setSqHash(songEntry.getLowUrl());
		     kgsong.setSqSize((int) songEntry.getVersion());
		}
		kgsong.setDuration(songEntry.getPlayCount()); //时长

		return kgsong;
	}
	
	
	/**
	 * Calling this in the background leaves sCreated at whatever value it already had.
	 */
	public static void appControlerInit() {

		// 在前台时标记FM模块已创建
		if (KGCommonApplication.isForeground()) {
			KugouFMApplication.sCreated = true;
		}
	   
	}
	/**
	 * 添加到我最喜欢
	 * @param activity
	 * @param songEntry
	 */
	public static void addKgSongsToFavPlayList(Activity activity,
			SongEntry songEntry) {
		// A null activity or entry makes this a silent no-op.
		if (activity == null || songEntry == null)
			return;
		// 获得我喜欢列表信息
		Playlist favPlaylist = KGPlayListDao
				.getPlaylistByName("\u6211\u559c\u6b22", 2);
		// A user id of 0 skips the by-name result and uses playlist id 1, as does a failed lookup;
		// the playlist is then used without a null check, so playlist 1 has to exist.
		if (UserSettings.getCurrentUserId() == 0 || favPlaylist == null) {
			favPlaylist = KGPlayListDao
					.getPlaylistById(1L);
		}

		final int favPlaylistId = favPlaylist.getPlaylistId();

		KGSong kgSong = FMUtils.SongEntrhToKGSong(songEntry);

		ArrayList<KGSong> kgSongs = new ArrayList<KGSong>(1);
		kgSongs.add(kgSong);
		// A positive order weight for the converted hash value means the song is already
		// collected, in which case nothing is sent and no toast appears.
		final boolean isCollected = (PlaylistSongDao.getFileOrderWeightByHash(
				favPlaylistId, kgSong.getHashValue()) > 0);

		if (!isCollected) {
			// 注册云操作结果广播
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.cloudmusic.success");
			// The receiver is static and registered at most once, however many songs are added;
			// later calls rely on that single registration.
			if (!sReceiverRegistered) {
				BroadcastHelper.registerLocalReceiver(mReceiver, filter);
				sReceiverRegistered = true;
			}
			try {
				// The outcome is not returned here but arrives later as a success broadcast
				// handled by mReceiver; any exception, including a failed activity cast, is
				// printed and swallowed.
				CloudMusicUtil.getInstance()
						.addMusicToPlayList(true, KGMusic.fromKGSongs(kgSongs),
								favPlaylist,
								false, true, null, "PlayerFragment", false,
								((AbsBaseActivity) activity)
										.getMusicFeesDelegate());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 private static boolean sReceiverRegistered = false;
	 /**
	  * Filters by action and then by the tag extra, so only results tagged for this class reach
	  * operatMusicCallback; missing flag and dialog extras default to true and the result code to
	  * 0.
	  */
	 private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		String action = intent.getAction();
	    		if ("android.intent.action.cloudmusic.success".equals(action)) {
	    			String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
	    			if (tag.equals("FMUtils")) {
	    				boolean flag = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
	    				boolean isShowDialog = intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true);
	    				int cloudResult = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
	    				operatMusicCallback(context, flag, isShowDialog,cloudResult);
	            	}
	    		}
    		}
    };
	
  //云操作通用方法, operatMusicCallback
	private static void operatMusicCallback(Context context, boolean flag, boolean isShowDialog,int cloudResult) {
       	
	
       	// A false flag ends handling with no broadcast or toast. Result 0 shows the added toast, 1
       	// partial success needing purchase, 2 failure needing purchase; any other code only sends
       	// the refresh broadcast.
       	if (flag) {
       	  BroadcastHelper.sendBroadcast2(new Intent("android.kugou.fm.msg.update.fav.btn"));	
   		   if (cloudResult == 0) {//云操作成功
       		Toast.makeText(context, R.string.add_favourite, Toast.LENGTH_SHORT)
    	   .show();
       		   }
       		else if (cloudResult == 2){//云操作失败
       				Toast.makeText(context,
  						R.string.fees_cloud_fail_need_buy,
  						Toast.LENGTH_SHORT).show();
    	   
           		}
       		else if (cloudResult == 1){//云操作部分成功
		   	Toast.makeText(context,
  						R.string.fees_cloud_success_some_need_buy,
  						Toast.LENGTH_SHORT).show();
       		}
       	}
	}
	
    /**
     * 删除从我喜欢列表中
     * @param activity
     * @param songEntry
     */
	public static void deleteKgSongsfromFavPlayList(Activity activity,
			SongEntry songEntry) {
		if (activity == null || songEntry == null)
			return;
		// 获得我喜欢列表信息
		Playlist favPlaylist = KGPlayListDao
				.getPlaylistByName("\u6211\u559c\u6b22", 2);
		if (UserSettings.getCurrentUserId() == 0 || favPlaylist == null) {
			favPlaylist = KGPlayListDao
					.getPlaylistById(1L);
		}
        // Removal looks the song up by the entry's file path rather than the converted hash; a
        // null path or a song absent from the playlist ends with no message.
        String file_hash = songEntry.getFilePath();
        if (file_hash == null) return;
        PlaylistMusic song = PlaylistSongDao.findPlaylistMusicByHash(favPlaylist.getPlaylistId(), file_hash);
        if (song == null) return;
        List<PlaylistMusic>  mPlaylistMusics = new ArrayList<PlaylistMusic>();
        mPlaylistMusics.add(song);
        
        // Deletion runs synchronously, and its boolean result alone decides whether the offline
        // update, the refresh broadcast and the toast happen.
        boolean result = CloudMusicUtil.getInstance().deleteMusicsBySongs(
				activity.getApplicationContext(), mPlaylistMusics,
				favPlaylist.getPlaylistId(), false);
		
		if (result) {
			// 如果是离线列表，需要将离线音乐的状态更新一下
			if (favPlaylist != null && favPlaylist.getStatus() == 1) {
				// Status 1 identifies such a playlist; the offline record is keyed by the stored
				// song's hash and the playlist id.
				OfflineManager.getInstance().removeOfflineMusic(
						song.getHashValue(), favPlaylist.getPlaylistId());
			}
			// 更新界面UI
			BroadcastHelper.sendBroadcast2(new Intent("android.kugou.fm.msg.update.favd.btn"));	
			Toast.makeText(activity, R.string.delete_favourite,
					Toast.LENGTH_SHORT).show();
		}

	}
     /**
      * Membership uses the same playlist fallback and a positive order weight, keyed here by the
      * entry's file path; a null activity or entry gives false.
      */
     public static boolean isKgSongsInFavPlayList(Activity activity,SongEntry songEntry){
        	if (activity == null || songEntry == null)
    			return false;
        	// 获得我喜欢列表信息
    		Playlist favPlaylist = KGPlayListDao
    				.getPlaylistByName("\u6211\u559c\u6b22", 2);
    		if (UserSettings.getCurrentUserId() == 0 || favPlaylist == null) {
    			favPlaylist = KGPlayListDao
    					.getPlaylistById(1L);
    		}
            String file_hash =  songEntry.getFilePath();
            
            int favPlaylistId = favPlaylist.getPlaylistId();
            
    		return (PlaylistSongDao.getFileOrderWeightByHash(
    				favPlaylistId, file_hash) > 0);
        	
        
        
     }
     
     public static void seeSingerDetail(Activity activity,AbsFrameworkFragment fragment,
     		SongEntry songEntry){
 	}
     /**
      * 加载歌手图片
      * @param context
      * @param imageView
      */
     public static Bitmap loadSingerImage(Context context,final SongEntry singerInfo,final ImageView imageView) {
 		// With a null context or entry no load is attempted; the view gets the default image and
 		// null is returned.
 		if(context != null && singerInfo != null)
 		{
	     AvatarImageLoader imageLoader =  new AvatarImageLoader(context);
	  	if(imageLoader != null)
	  	{
	  		// The file path goes to the author lookup; the label "artist - song" keys the URL cache. The loader's result
	  		// is returned directly and the default image is skipped.
	  		return imageLoader.loadBitmap(singerInfo.getFilePath(), new StringBuilder(singerInfo.getArtistName() == null ? "" : singerInfo.getArtistName()).append(" - ").append(singerInfo.getSongName()).toString(), new AsyncImageLoader.ImageCallback(){
          		@Override
          		public void onImageLoaded(Bitmap loadedBitmap, String  imageurl)
    		  	{

    	    		// A null bitmap, empty URL or null view leaves the view unchanged; otherwise
    	    		// the bitmap is posted so it is set on the UI thread.
    	    		if(loadedBitmap != null&& !TextUtils.isEmpty(imageurl) &&imageView != null)
    	    		{
    				       imageView.post(new Runnable() {
							
							@Override
							public void run() {
							 imageView.setImageBitmap(loadedBitmap);
								
							}
						});
    				 }
         		}
        	 });
	  	}
 		}
	  	if(imageView != null && context != null)
	  	     imageView.setImageBitmap(BitmapHelper.decodeResource(context.getResources(), R.drawable.fm_distinguish_default_image_normal));
	
		
 		return null;
     }

}
