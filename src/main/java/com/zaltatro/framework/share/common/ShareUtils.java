/*
 * Collects the app's share entry points as static helpers. Most entry points first ask
 * ForbiddenTipsHelper whether network service is available and return after a tip when it is not.
 * After that, one group fills an entity such as ShareSong, ShareList, RankList, SingerList or
 * ShareCustomContent and passes it to a dialog or handler's show method. The other group builds
 * caption text from a configured template plus a link from ShareLinkFetcher, then opens the system
 * ACTION_SEND chooser, mostly through shareContentByIntent. Several song paths write the chosen
 * picture path, and sometimes corrected track data, back into the caller's ShareSong, so callers
 * see those changes. getShareEntity turns a song's source path string into a source type, URL
 * parameters and caption text.
 */
package com.zaltatro.framework.share.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.widget.ImageDownloader;
import com.zaltatro.android.albummatch.request.FileInfoFetcher;
import com.zaltatro.android.share.countersign.CounterSignShareManager;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.model.ShareResult;
import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.android.share.countersign.model.TaskResult;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.chinaip.ForbiddenTipsHelper;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.BitmapHelper;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.common.utils.LoadingTimeout;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareRunRadio;
import com.zaltatro.framework.share.entity.ShareEntity;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareLyric;
import com.zaltatro.framework.share.entity.SharePCDList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.SingerList;
import com.zaltatro.framework.share.handler.ChannelSwitchShare;
import com.zaltatro.framework.share.handler.CustomContentShare;
import com.zaltatro.framework.share.handler.LyricShareHandler;
import com.zaltatro.framework.share.handler.MvLandShareHandler;
import com.zaltatro.framework.share.handler.MvShareHandler;
import com.zaltatro.framework.share.handler.RankShareHandler;
import com.zaltatro.framework.share.handler.RunRadioShareHandler;
import com.zaltatro.framework.share.handler.ShareListHandler;
import com.zaltatro.framework.share.handler.SharePCDListHandler;
import com.zaltatro.framework.share.handler.SingerListHandler;
import com.zaltatro.framework.share.handler.SongShareDialog;
import com.zaltatro.framework.share.handler.TextContentShare;
import com.zaltatro.framework.share.util.ShareLinkFetcher;
import com.zaltatro.framework.share.util.ShareUrlBuilder;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.framework.statistics.kpi.SingShareReport;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntry;
import com.zaltatro.shiqu.R;
import com.zaltatro.shiqu.app.ShiquShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Has no instance state: the bill-type tags are static constants and every method is static, so
 * callers use the class without creating it.
 */
public class ShareUtils {

	/**
	 * Bill-type tags stored on ShareList by the builders below and compared against op in
	 * shareBill; Album also selects KPI type 4 there.
	 */
	public static final String Album = "album";
	public static final String Special = "special";
	public static final String Playlist = "playlist";
	public static final String MyPlaylist = "myplaylist";
	public static final String Ranklist = "ranklist";

    /**
     * Picks the picture for a song share. When playPage is set, the play page view is rendered to
     * StoragePaths.PlayPageImage and that file is used. Otherwise an avatar path is chosen, and
     * the result is stored in song.picPath before SongShareDialog is built from the song.
     */
    public static void share(Activity activity, ShareSong song) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	String picPath;
        // sharePlayPage writes the file synchronously, so the path is only assigned after the
        // current page image has been produced.
        if (song.playPage) {
        	View view = activity.findViewById(R.id.play_page_id);
        	sharePlayPage(activity, view, StoragePaths.PlayPageImage);
        	picPath = StoragePaths.PlayPageImage;
        }
        else {
        	int authorId = AuthorIdUtil.getAuthorId(song.hashValue, 0, song.artistName);
			// A positive author id selects the author picture; zero or a negative id falls back to
			// a path keyed by artist name.
			if (authorId > 0) {
				picPath = AvatarPathUtil.buildAuthorPicPath(authorId);
			} else {
				picPath = AvatarPathUtil.buildSingerPicPath(song.artistName);
			}
        }
        song.picPath = picPath;
        SongShareDialog dialog = new SongShareDialog(song);
		dialog.show(activity);
    }
    
    /**
     * 分享播放界面
     */
    public static void share(FragmentActivity activity, ShareSong song) {
        // When the network check fails this returns before any field of song is touched, so
        // picPath keeps its old value.
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	String picPath;
        // A play-page share reuses the rendered screenshot and sends no trace event; any other
        // share resolves the picture through getSharePicPath and traces SHARE_SONG.
        if (song.playPage) {
        	View view = activity.findViewById(R.id.play_page_id);
        	sharePlayPage(activity, view, StoragePaths.PlayPageImage);
        	picPath = StoragePaths.PlayPageImage;
        }
        else {
            picPath = AvatarPathUtil.getSharePicPath(song);
            //添加分享事件统计
            BackgroundServiceUtil.trace(new SourceTask(activity.getApplicationContext(), EasyTraceEvents.SHARE_SONG));
        }

        // has_lyric_btn mirrors song.playPage here, so the lyric button flag is true only for
        // play-page shares.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("has_lyric_btn", song.playPage);

        song.picPath = picPath;
        DebugLog.logDebug("abc-share", "share shareSong = " + song.toString());
        // Unlike the Activity overload, this one goes through CounterSignShareManager with a
        // ShareTrack keyed by hash and file name, not through SongShareDialog.
        ShareTrack shareModel = new ShareTrack(song.hashValue, song.fileName, song);
        CounterSignShareManager.shareMusic(activity, shareModel, song, params);
    }
    
    /**
     * 分享播放列表
     */
    public static void shareFromPlayList(FragmentActivity activity, ShareSong song,boolean show_lyric) {
        // Always resolves the picture with getSharePicPath and always traces, with no play-page
        // branch; the lyric button flag comes straight from show_lyric.
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	String picPath;

        picPath = AvatarPathUtil.getSharePicPath(song);
        //添加分享事件统计
        BackgroundServiceUtil.trace(new SourceTask(activity.getApplicationContext(), EasyTraceEvents.SHARE_SONG));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("has_lyric_btn", show_lyric);
        
        song.picPath = picPath;
        SongShareDialog dialog = new SongShareDialog(song, params);
		dialog.show(activity);
    }
    
	/**
	 * Same picture selection as the FragmentActivity share above, but the lyric button flag comes
	 * from show_lyric and the params map goes to SongShareDialog rather than
	 * CounterSignShareManager.
	 */
	public static void share(FragmentActivity activity, ShareSong song,boolean show_lyric) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	String picPath;
        if (song.playPage) {
        	View view = activity.findViewById(R.id.play_page_id);
        	sharePlayPage(activity, view, StoragePaths.PlayPageImage);
        	picPath = StoragePaths.PlayPageImage;
        }
        else {
            picPath = AvatarPathUtil.getSharePicPath(song);
            //添加分享事件统计
            BackgroundServiceUtil.trace(new SourceTask(activity.getApplicationContext(),
                    EasyTraceEvents.SHARE_SONG));
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("has_lyric_btn", show_lyric);
        
        song.picPath = picPath;
        SongShareDialog dialog = new SongShareDialog(song, params);
		dialog.show(activity);
    }
	
	
	/**
	 * Copies the lyric image fields into a ShareLyric and shows LyricShareHandler. The viewsize
	 * array is stored by reference, so later changes by the caller show through. The network guard
	 * here uses postForbiddenEvent with the activity instead of sendForbiddenTips.
	 */
	public static void shareLyricImage(FragmentActivity activity, String filepath, String filename, String hashValue, long duration, int[] viewsize, boolean share_weibo, boolean isdynamic, int lyric_type){
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.postForbiddenEvent(activity, 1006);
            return;
        }
		ShareLyric entity = new ShareLyric();
		entity.imagePath = filepath;
		entity.viewSize = viewsize;
		entity.isDynamic = isdynamic;
		entity.lyricLines =lyric_type;
		entity.hashValue = hashValue;
		entity.duration = duration;
		entity.fileName = filename;
		LyricShareHandler instance = new LyricShareHandler(entity);
		instance.show(activity);
	}

	/**
	 * 分享图片
	 */
	public static void shareRunningRadioImage(Context context,String filepath,int[]viewsize) {
        // The caption is a fixed literal, and viewsize is stored as the same array the caller
        // passed.
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
		ShareRunRadio entity = new ShareRunRadio();
		entity.imagePath = filepath;
		entity.content  = "跑步听歌，我用悦声";
		entity.viewSize = viewsize;
		RunRadioShareHandler instance = new RunRadioShareHandler(entity);
		instance.show(context);
	}
	
	
	/**
	 * Passes the share button's anchor to the landscape handler: btn_right is the horizontal
	 * center and btn_bottom is the top edge y, both in screen coordinates. For example, a button
	 * at (600, 40) with width 80 gives btn_right 640 and btn_bottom 40. When button is null the
	 * map stays empty.
	 */
	public static void shareMVIsFullScreen(DelegateFragment fragment,MV currentMv,View button) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(button!=null){
	        int[] location = new int[2];
	        button.getLocationOnScreen(location);
	        
	        int x = location[0]+button.getWidth()/2;
	        int y = location[1];
	        params.put("btn_right", x);
	        params.put("btn_bottom", y);
        }
        MvLandShareHandler instance = new MvLandShareHandler(currentMv,params);
		instance.show(fragment.getHostActivity());
    }
	
	/**
	 * Portrait MV share; no anchor parameters are passed, unlike the full-screen variant.
	 */
	public static void shareMVIsDefaultScreen(DelegateFragment fragment,MV currentMv) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
        MvShareHandler instance = new MvShareHandler(currentMv);
		instance.show(fragment.getHostActivity());
    }

    /**
     * 分享专辑
     */
    public static void shareAlbum(Activity act, int albumId, String title,String cUrl, String imagePath,String catalog,String app_source) {
        // Album shares use bill type Album with cType 2. albumId serves as both bill id and list
        // id, and catalog goes into the singer name field.
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
        ShareList shareEntity = new ShareList();
        shareEntity.setBillId(albumId);
        shareEntity.setBillType(Album);
        shareEntity.setDisplayName(title);
        shareEntity.setImgUrl(cUrl);
        shareEntity.setSource(app_source);
        shareEntity.setImgPath(imagePath);
        shareEntity.setCType(2);
        shareEntity.setSingerName(catalog);
        shareEntity.setListId(albumId);
        
        ShareListHandler handler = new ShareListHandler(shareEntity);
        handler.show(act);
    }
    
    /**
     * 获取专辑的分享对象
     */
    public static ShareList shareAlbumShareList(Activity act, int albumId, String title,String cUrl, String imagePath,String catalog,String app_source) {
        // Builds the same ShareList as shareAlbum but performs no network check and shows nothing,
        // so the caller decides how to present it, for example through shareShareList.
        ShareList shareEntity = new ShareList();
        shareEntity.setBillId(albumId);
        shareEntity.setBillType(Album);
        shareEntity.setDisplayName(title);
        shareEntity.setImgUrl(cUrl);
        shareEntity.setSource(app_source);
        shareEntity.setImgPath(imagePath);
        shareEntity.setCType(2);
        shareEntity.setSingerName(catalog);
        shareEntity.setListId(albumId);
        return shareEntity;
    }
    
    /**
     * 分享排行榜
     */
    public static void shareRankList(Activity act, String rankId,String rankType,String volume, String title,String cUrl, String picUrl,String app_source, String singerId, String trackName, String singerName) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	// setRankType runs twice; the value from rankType replaces the earlier "rank". The start
    	// offset is fixed at "0", and singerId is stored as the display name.
    	RankList shareEntity = new RankList();
    	shareEntity.setRankType("rank");
    	shareEntity.setRankId(rankId);
    	shareEntity.setStart("0");
    	shareEntity.setVolume(volume);
    	shareEntity.setRankType(rankType);
    	shareEntity.setImageUrl(cUrl);
    	shareEntity.setTitle(title);
    	shareEntity.setPath(picUrl);
    	shareEntity.setStag(app_source);
    	shareEntity.setDisplayName(singerId);
    	
    	shareEntity.setTrackName(trackName);
    	shareEntity.setArtistName(singerName);
    	RankShareHandler handler = new RankShareHandler(shareEntity);
    	handler.show(act);
    }

    /**
     * 分享歌手列表
     */
    public static void shareSingerList(Activity act,String singerId,String singerName,String imagePath ,String imageUrl) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	// Singer list shares use a fixed showtype 1 and privilege 2; singerName is stored as the
    	// keyword.
    	SingerList singerList = new SingerList();
    	singerList.setSingerId(singerId); 			
    	singerList.setKeyword(singerName);
    	singerList.setShowtype(1);
    	singerList.setPrivilege(2);
    	singerList.setImagePath(imagePath);
    	singerList.setImageUrl(imageUrl);
    	SingerListHandler  handler = new SingerListHandler(singerList);
    	handler.show(act);
    }
    
    /**
     * 分享歌单
     */
    public static void shareSpecialBill(Activity act, int specialid, String displayName, String imageUrl,
    		String imagePath, int suid, int slid, String source, String listUserName, String sourceHash) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
        // Special bills use cType 1. specialid fills both bill id and list id, and slid and suid
        // are written twice: once as slid and suid and once as the list creator's list and user
        // ids.
        ShareList shareEntity = new ShareList();
        shareEntity.setBillId(specialid);
        shareEntity.setBillType(Special);
        shareEntity.setDisplayName(displayName);
        shareEntity.setImgUrl(imageUrl);
        shareEntity.setSource(source);
        shareEntity.setImgPath(imagePath);
        shareEntity.setCType(1);
        shareEntity.setSlid(slid);
        shareEntity.setSuid(suid);
        shareEntity.setListId(specialid);
        
        shareEntity.setListCreateListId(slid);
        shareEntity.setListCreateUserId(suid);
        shareEntity.setListCreateUserName(listUserName);
        
        shareEntity.setSourceHash(sourceHash);
        ShareListHandler handler = new ShareListHandler(shareEntity);
        handler.show(act);
    }
    
    
    /**
     * 分享PC默认列表
     */
    public static void sharePCDefaultList(Activity act,int vmid,int userid,String displayName) {
        // Wraps the PC default list for SharePCDListHandler. There is no network check here, and
        // userid is converted to a string.
        SharePCDList shareEntity = new SharePCDList();
        shareEntity.setUserid(String.valueOf(userid));
        shareEntity.setVmid(vmid);
        shareEntity.setNickname(displayName);
        SharePCDListHandler handler = new SharePCDListHandler(shareEntity);
        handler.show(act);
    }
    
    /**
     * 获取分享Share对象
     */
    public static ShareList shareSpecialBillShareList(Activity act, int specialid, String displayName, String imageUrl,
    		String imagePath, int suid, int slid, String source, String listUserName, String sourceHash) {
        // Same entity as shareSpecialBill, returned without a network check or showing anything.
        ShareList shareEntity = new ShareList();
        shareEntity.setBillId(specialid);
        shareEntity.setBillType(Special);
        shareEntity.setDisplayName(displayName);
        shareEntity.setImgUrl(imageUrl);
        shareEntity.setSource(source);
        shareEntity.setImgPath(imagePath);
        shareEntity.setCType(1);
        shareEntity.setSlid(slid);
        shareEntity.setSuid(suid);
        shareEntity.setListId(specialid);
        
        shareEntity.setListCreateListId(slid);
        shareEntity.setListCreateUserId(suid);
        shareEntity.setListCreateUserName(listUserName);
        
        shareEntity.setSourceHash(sourceHash);
        return shareEntity;
    }

    /**
     * 分享列表
     */
    public static void sharePlayList(Activity act, String title, String cUrl,
    		String imagePath, int suid, int slid,String catalog) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
        // Generic playlist share: no bill id or cType is set, and catalog becomes the source.
        ShareList shareEntity = new ShareList();
        shareEntity.setBillType(Playlist);
        shareEntity.setDisplayName(title);
        shareEntity.setImgUrl(cUrl);
        shareEntity.setSource(catalog);
        shareEntity.setImgPath(imagePath);
        shareEntity.setSlid(slid);
        shareEntity.setSuid(suid);
        ShareListHandler handler = new ShareListHandler(shareEntity);
        handler.show(act);
    }
    
    /**
     * 分享自创列表
     */
    public static void shareTypePlayList(Activity act, String displayName, String imageUrl,
    		String imagePath, int suid, int slid, String source, int type, String name) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	// For type 0 with no image URL, one of two fixed icon URLs is used, picked by whether
    	// displayName equals "我喜欢", and imagePath is cleared so no local file is offered.
    	// displayName must be non-null on this path because equals is called on it.
    	if(type == 0 && TextUtils.isEmpty(imageUrl)){
    		if(displayName.equals("我喜欢")){
    			imageUrl="http://img.music.example/v2/icon/T1_ALsBTA_1RCvBVdK.jpg";
    		}else {
    			imageUrl="http://img.music.example/v2/icon/T1NAWsBKd_1RCvBVdK.jpg";
			}
    		imagePath = "";
    	}
    	
        // slid doubles as the list id and name doubles as the list creator's name.
        ShareList shareEntity = new ShareList();
        shareEntity.setBillType(MyPlaylist);
        shareEntity.setDisplayName(displayName);
        shareEntity.setImgUrl(imageUrl);
        shareEntity.setSource(source);
        shareEntity.setImgPath(imagePath);
        shareEntity.setSlid(slid);
        shareEntity.setSuid(suid);
        shareEntity.setCType(type);
        shareEntity.setName(name);
        shareEntity.setListCreateUserName(name);
        shareEntity.setListId(slid);
        shareEntity.setListCreateUserId(suid);
        
        ShareListHandler handler = new ShareListHandler(shareEntity);
        handler.show(act);
    }
    
    /**
     * Returns a MusicQueeuShareList built like shareTypePlayList, with no network check. A
     * non-empty image URL that skipped the fixed-icon branch is also passed through
     * TextSpanUtil.replaceSizePlaceholder.
     */
    public static ShareList shareTypePlayListShareList(Activity act, String displayName, String imageUrl,
    		String imagePath, int suid, int slid, String source, int type, String name) {
    	if(type == 0 && TextUtils.isEmpty(imageUrl)){
    		if(displayName.equals("我喜欢")){
    			imageUrl="http://img.music.example/v2/icon/T1_ALsBTA_1RCvBVdK.jpg";
    		}else {
    			imageUrl="http://img.music.example/v2/icon/T1NAWsBKd_1RCvBVdK.jpg";
			}
    		imagePath = "";
    	} else if (!TextUtils.isEmpty(imageUrl)){
    		imageUrl = TextSpanUtil.replaceSizePlaceholder(imageUrl);
    	}
    	
        MusicQueeuShareList shareEntity = new MusicQueeuShareList();
        shareEntity.setBillType(MyPlaylist);
        shareEntity.setDisplayName(displayName);
        shareEntity.setImgUrl(imageUrl);
        shareEntity.setSource(source);
        shareEntity.setImgPath(imagePath);
        shareEntity.setSlid(slid);
        shareEntity.setSuid(suid);
        shareEntity.setCType(type);
        shareEntity.setName(name);
        shareEntity.setListCreateUserName(name);
        shareEntity.setListId(slid);
        shareEntity.setListCreateUserId(suid);
        
        return shareEntity;
    }

    /**
     * 分享头像
     */
    public static void shareAvartar(FragmentActivity activity,ShareSong song) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	// Looks first for a PNG named after the artist in the singer resource directory, for
    	// example artist "A" gives that directory plus "A.png". If that file does not exist,
    	// getSharePicPath picks the picture.
    	String picPath = StoragePaths.KugouFsSingerResDir+song.artistName+".png";
    	File file=new PathFile(picPath);
        if(!file.exists()) {
    	    picPath = AvatarPathUtil.getSharePicPath(song);
        }
        song.picPath = picPath;
        SongShareDialog dialog = new SongShareDialog(song);
		dialog.show(activity);
       
    }
    
    /**
     * Anything other than "album" or "special" counts as a playlist, including a null op, since
     * equals on the literal accepts null.
     */
    public static boolean isSharePlaylist(String op){
    	return !"album".equals(op) && !"special".equals(op);
    }
    
    /**
     * Null-safe check because the literal is the receiver.
     */
    public static boolean isShareSpecial(String op){
    	return "special".equals(op);
    }
    
    public static void shareGameMultiCustom(Context context, ShareCustomContent frindsMomentShare, 
    										ShareCustomContent weixinShare,
    										ShareCustomContent weiboShare) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	// ChannelSwitchShare receives a separate content object for each of the three channels.
    	ChannelSwitchShare handler = new ChannelSwitchShare(frindsMomentShare, weixinShare, weiboShare);
    	handler.show(context);
    }
    
    
    
    public static void shareGameOldCustom(Context context, ShareCustomContent frindsMomentShare, 
									ShareCustomContent weixinShare,
									ShareCustomContent weiboShare) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }
    	// Same three-channel input as shareGameMultiCustom, routed to TextContentShare instead.
    	TextContentShare handler = new TextContentShare(frindsMomentShare, weixinShare, weiboShare);
    	handler.show(context);
    }
    
    
    /**
     * Builds content only, with no network check; source is always set to an empty string.
     */
    public static ShareCustomContent createCustomContent(String title, String content, String imageUrl, String linkUrl) {
    	ShareCustomContent share = new ShareCustomContent();
    	share.setTitle(title);
    	share.setContent(content);
    	share.setPicUrl(imageUrl);
    	share.setLinkUrl(linkUrl);
    	share.setSource("");
    	return share;
    }
    
    public static void shareCustom(Context context, String title, String content, String imageUrl, String linkUrl, String source) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

    	// Unlike createCustomContent, the caller supplies the source, and the content is shown
    	// immediately through CustomContentShare.
    	ShareCustomContent share = new ShareCustomContent();
    	share.setTitle(title);
    	share.setContent(content);
    	share.setPicUrl(imageUrl);
    	share.setLinkUrl(linkUrl);
    	share.setSource(source);
    	
    	CustomContentShare handler = new CustomContentShare(share);
    	handler.show(context);
    }
	
    public static void sendPlayPageIntent(Context context,ShareSong song, String playUrl_) {
        // Shares whatever is at StoragePaths.PlayPageImage, so a preceding sharePlayPage call is
        // what makes that file hold the current page. There is no network check, and a null
        // playUrl_ puts an empty string in the link slot of the SHARE_SONG_TEXT template.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new PathFile(StoragePaths.PlayPageImage)));
        StringBuilder sb = new StringBuilder();
        String link = playUrl_;
        if (link != null) {
            sb.append(ShareTextFormatter.format(
            		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    song.fileName, link));
        } else {
            sb.append(ShareTextFormatter.format(
            		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    song.fileName, ""));
        }
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.share_chooser_title)));
    }
    
    
    public static void sendPlayPageIntent(Context context,ShareSong song) {

        StringBuilder sb = new StringBuilder();
        // Looks up a link by URL-encoded file name and hash, reading .url from the returned result
        // directly, so the lookup completes before this method continues.
        ShareLinkFetcher linkFetcher = new ShareLinkFetcher();

        String link = linkFetcher.requestLinkByHash(
                EncodeUtils.encode(song.fileName), song.hashValue,
                song.duration, "weibo", LoadingTimeout.getLoadingTimeout()).url;
        // When no link comes back, the track's details are fetched by name and hash. If a hash is
        // returned, the link lookup is retried with the fetched file name and hash. If no hash is
        // returned, a local_audio_change broadcast carries the song's audio id and hash.
        if (TextUtils.isEmpty(link)) {
            LocalMusic fixedMusic = new LocalMusic();
            fixedMusic.setName(song.fileName);
            fixedMusic.setHash(song.hashValue);
            FileInfoFetcher protocol = new FileInfoFetcher();
            fixedMusic = protocol.fetchLocalMusicInfo(fixedMusic);
            if (!TextUtils.isEmpty(fixedMusic.getHash())) {
                link = linkFetcher.requestLinkByHash(
                        EncodeUtils.encode(fixedMusic.getFileName()),
                        fixedMusic.getHash(), song.duration,
                        "weibo", LoadingTimeout.getLoadingTimeout()).url;
                // Song fields are overwritten only when the retry produced a link, so a failed
                // retry leaves the caller's ShareSong unchanged.
                if (!TextUtils.isEmpty(link)) {
                    song.hashValue = fixedMusic.getHash();
                    song.artistName = fixedMusic.getArtistName();
                    song.authorId = fixedMusic.getAuthorId();
                    song.fileName = fixedMusic.getFileName();
                    // Element 1 of splitArtistAndTitle's result is taken as the track name.
                    song.trackName = ArtistMatcher.getInstance(context).splitArtistAndTitle(fixedMusic.getFileName())[1];
                }
            } else {
                Intent intent = new Intent(
                        "com.zaltatro.android.action.local_audio_change");
                intent.putExtra("fileid", song.audioId);
                intent.putExtra("hash", song.hashValue);
                BroadcastHelper.sendBroadcast2(intent);
            }
        }

        // Only a null link triggers the empty-link caption; an empty string is passed to the
        // formatter as is.
        if (link != null) {
            sb.append(ShareTextFormatter.format(
            		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    song.fileName, link));
        } else {
            sb.append(ShareTextFormatter.format(
            		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    song.fileName, ""));
        }
         
        // If the play page image is missing, shareContentByIntent falls back to a text-only share.
        shareContentByIntent(context, sb.toString(),
				new PathFile(StoragePaths.PlayPageImage));
    }
    
    
    /**
     * Renders view into an ARGB_8888 bitmap at its current size, stamps the display density,
     * deletes any old file and writes a JPEG at quality 50. Any Throwable, including
     * OutOfMemoryError or the IllegalArgumentException createBitmap raises for a zero width or
     * height on an unlaid-out view, is caught and printed. Callers therefore get no failure signal
     * and may share an old or missing file.
     */
    public static void sharePlayPage(Context context, View view, String path) {
    	System.out.println("创建图片---->");
    	FileOutputStream fos = null;
    	try {
    		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
    				Bitmap.Config.ARGB_8888);
    		b.setDensity(context.getResources().getDisplayMetrics().densityDpi);
    		Canvas c = new Canvas(b);
    		view.draw(c);
    		File file = new PathFile(path);
        	// The old file is removed before the stream opens, so a failed write does not leave
        	// the previous image at path.
        	FileUtils.deleteFile(file);
    		fos = new FileOutputStream(path);
    		b.compress(Bitmap.CompressFormat.JPEG, 50, fos);
    		fos.close();
    		// Recycling frees the pixel memory right away; this line runs only when compression
    		// and close succeeded.
    		b.recycle();
    	} catch (Throwable e) {
    		System.out.println("创建图片---->出现异常");
    		e.printStackTrace();
    	} finally {
    		IoUtils.closeQuietly(fos);
    	}
    }

	/**
	 * 分享歌手，带预览图
	 */
	public static void shareSinger(Context context, String singerName, String hashValue, long duration, String artistName, String authorName, String playUrl) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		// 头像地址
		String imgPath;
		// The author id lookup uses singerName, while the fallback path is keyed by artistName.
		int authorId = AuthorIdUtil.getAuthorId(hashValue, 0, singerName);
		if (authorId > 0) {
			imgPath = AvatarPathUtil.buildAuthorPicPath(authorId);
		}
		else {
			imgPath = AvatarPathUtil.buildSingerPicPath(artistName);
		}
		File file = new PathFile(imgPath);


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String link = playUrl;
		if (artistName != null && file.exists()) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		StringBuilder sb = new StringBuilder();
		if (link != null) {
	        sb.append(ShareTextFormatter.format(
	        		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    singerName, link));
            
		} else {
	        sb.append(ShareTextFormatter.format(
	        		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    singerName, ""));
		}
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		intent.setType("image/*");
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));

		// KPI record type 1 with share type 7, sent asynchronously after the chooser has been
		// started.
		KpiEntry entity = new KpiEntry();
		entity.setHash(hashValue);
		entity.setType(1);
		entity.setShareType(7);
		entity.setName(singerName);
		StatisticsSender.sendAsync(new SingShareReport(context, entity));

	}
	
	public static void shareSinger(Context context, String singerName, String hash, long duration, String artistName, String albumId) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		String imgPath;
		int authorId_ = AuthorIdUtil.getAuthorId(hash, 0, singerName);
		if (authorId_ > 0) {
			imgPath = AvatarPathUtil.buildAuthorPicPath(authorId_);
		}
		else {
			imgPath = AvatarPathUtil.buildSingerPicPath(artistName);
		}
		File file = new PathFile(imgPath);
		
        String link = null;
		// The raw link is the share_weixin_link resource formatted with the URL-encoded
		// singerName, hash, duration, "weibo" and albumId. It is then resolved through
		// requestLinkByUrl, and the result is used only when errorCode is 0.
		String rawLink = context.getString(R.string.share_weixin_link,EncodeUtils.encodeUrl(singerName), hash, duration,"weibo", albumId);
        ShareLinkFetcher shortLinkFetcher = new ShareLinkFetcher();
        ShareLinkFetcher.ShareLink result = shortLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout());
        if (result.errorCode == 0) {
            link = result.url;
        }
		
        StringBuilder sb = new StringBuilder();
        if (link != null) {
            sb.append(ShareTextFormatter.format(
            		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    singerName, link));
        } else {
            sb.append(ShareTextFormatter.format(
            		ConfigManager.getInstance().getString(ConfigKeys.SHARE_SONG_TEXT),
                    singerName, ""));
        }
		
        // A null artistName passes no file, which forces a text-only share. Otherwise
        // shareContentByIntent still checks that the file exists.
        shareContentByIntent(context, sb.toString(),artistName==null?null:file);
        
        
        KpiEntry entity = new KpiEntry();
		entity.setHash(hash);
		entity.setType(1);
		entity.setShareType(7);
		entity.setName(singerName);
		StatisticsSender.sendAsync(new SingShareReport(context, entity));
	}

	/**
	 * 分享MV
	 */
	public static void shareMV(Context context, MV mv) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		String rawLink = "";
		// rawLink is empty, so html5Url is just the share_mv_link resource formatted with
		// getArtistLowercase.
		String html5Url = rawLink + context.getString(R.string.share_mv_link,mv.getArtistLowercase());

		StringBuilder sb = new StringBuilder();
        // The caption subject joins album and name with "-", for example album "X" and name "Y"
        // give "X-Y". The KPI hash field reuses the getArtistLowercase value, with type 3.
        sb.append(ShareTextFormatter.format(
        		ConfigManager.getInstance().getString(ConfigKeys.SHARE_MV_TEXT),
				mv.getAlbum()+"-"+mv.getName(), html5Url));
		shareTextByIntent(context, sb.toString());
		

		KpiEntry entity = new KpiEntry();
		entity.setHash(mv.getArtistLowercase());
		entity.setType(3);
		entity.setShareType(7);
		entity.setName(mv.getName());
		StatisticsSender.sendAsync(new SingShareReport(context, entity));
	}
	
	/**
	 * 分享排队列表
	 */
	public static String shareQueue(final Activity context, String content, Object object) {
        // Submits a TaskResult with codes 1 and 5, the caller's object and a fresh unique id to
        // CountersignManager, and reads the picture URL from the result. This method only builds
        // and returns the caption; it does not start any activity.
        TaskResult task = new TaskResult(1, 5, object, TextSpanUtil.nextUniqueId());
        task.setText(content);
        ShareResult result = CountersignManager.getInstance().processShareTask(task);
        String picUrl = result.getResult();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        String result_content=null;
        
        // An empty result shows a failure toast and returns null. The toast goes through
        // runOnUiThread so it reaches the main thread whichever thread calls this.
        if(TextUtils.isEmpty(picUrl)){
        	context.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				Toast.makeText(context, R.string.share_failure, Toast.LENGTH_LONG).show();
    			}
    		});
        }else {
			result_content = "我在悦声常听的《播放队列》，你也来听听吧！（来自 @悦声 海量曲库，极致音质）"+picUrl;
		}
        return result_content;
	}

	
	public static void doSharePCDefaultList(Activity context,int vmid,String userid,String nickname,String displayname){
		// No network check here. The default-list URL is resolved through ShareLinkFetcher; an
		// empty link shows a failure toast, and otherwise a text-only share starts.
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		String rawLink = ShareUrlBuilder.buildDefaultListUrl(vmid,"weibo",userid);
		String link = shareLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout()).url;
		if(TextUtils.isEmpty(link)){
			ToastUtil.show(context, R.string.share_failure);
		}else{
			StringBuilder moment_content=new StringBuilder();
			// An empty displayname is replaced by the literal "PC默认列表" in the
			// share_pc_default_message2 resource, after the nickname.
			moment_content.append(context.getString(R.string.share_pc_default_message2,nickname,TextUtils.isEmpty(displayname)?"PC默认列表":displayname));
			moment_content.append(link);
			shareTextByIntent(context, moment_content.toString());
		}
	}
	
	public static void shareBill(Activity context,int billsId, String op, String type, String listUrlPic,
			String filePicPath, int isCollected, int suid, int slid,
			String listname) {
        // Prepares a cover file, resolves a link for op, builds the caption, opens the chooser and
        // sends a KPI record, in that order.
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		String link;

        // A cover is downloaded, within the loading timeout, only for uncollected lists that have
        // a remote URL but no local path. It is re-saved as JPEG at the avatar cache path. A
        // failed download clears the path so no file is attached.
        if (isCollected == 0 && TextUtils.isEmpty(filePicPath) && !TextUtils.isEmpty(listUrlPic)) {
            filePicPath = SettingPrefs.getInstance().getAvatarPath(listUrlPic);
            Bitmap bitmap = ImageDownloader.downloadImageWithDuration(listUrlPic,
                    filePicPath, LoadingTimeout.getLoadingTimeout());
            if (bitmap != null) {
                BitmapUtil.saveBitmap(bitmap,
                        SettingPrefs.getInstance().getAvatarPath(listUrlPic),Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            } else {
                filePicPath = "";
            }
        }
        File file = null;
		// file stays null when no path is known, which makes shareContentByIntent fall back to
		// text only.
		if(!TextUtils.isEmpty(filePicPath)){
			file = new PathFile(filePicPath);
		}
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		// isSharePlaylist is true for everything except album and special, so this branch order
		// leaves only album ops for the final else. Special, playlist and album each use their own
		// URL builder.
		if(isShareSpecial(op)){
			String rawLink = ShareUrlBuilder.buildSingleSpecialUrl("weibo",op, type, suid, slid, billsId);
			link = shareLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout()).url;
		}else if(isSharePlaylist(op)){
			if(op.equals(MyPlaylist)){
				//自建列表混合分享
				int status = shareLinkFetcher.requestListStatus(slid, suid, isCollected, LoadingTimeout.getLoadingTimeout());
				if(status!=1){
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				String rawLink = ShareUrlBuilder.buildSignedListUrl("weibo",op, type, suid, slid, isCollected);
				// Signed list URLs are resolved with requestLinkByUrlList rather than
				// requestLinkByUrl.
				link = shareLinkFetcher.requestLinkByUrlList(rawLink, LoadingTimeout.getLoadingTimeout()).url;
			}else{
				String rawLink = ShareUrlBuilder.buildSingleUserUrl("weibo",op, type, suid, slid);
				link = shareLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout()).url;
			}
		}else{
			String rawLink = ShareUrlBuilder.buildSingleUrl("weibo",billsId, op, type, isCollected);
			link = shareLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout()).url;
		}
		
		// Only a null link counts as failure; an empty link still proceeds to sharing.
		if(link==null){
			ToastUtil.show(context, R.string.share_failure);
		}else{
			
			StringBuilder moment_content=new StringBuilder();
			// Captions for uncollected self-built lists name the owner. For example, listname
			// "Ann" with type "我喜欢" gives "Ann喜欢的音乐\n分享Ann的歌单《我喜欢》，你也来听听吧!" followed by the link.
			// Collected lists get a generic caption, and other ops use the SHARE_LIST_TEXT
			// template with type and link.
			if(op.equals(MyPlaylist)){
				if(isCollected==0){
					if(type.equals("我喜欢")){
						moment_content.append(listname+"喜欢的音乐").append("\n分享"+listname+"的歌单《").append(type).append("》，你也来听听吧!").append(link);
					}else if(type.equals("默认收藏")){
						moment_content.append(listname+"的"+type).append("\n分享"+listname+"的歌单《").append(type).append("》，你也来听听吧!").append(link);
					} else{
						moment_content.append(type).append("\n分享"+listname+"的歌单《").append(type).append("》，你也来听听吧!").append(link);
					}
				}else{
					moment_content.append("分享一个不错的歌单《").append(type).append("》，你也来听听吧!").append(link);
				}
			}else{
				String str = ShareTextFormatter.format(ConfigManager.getInstance().getString(ConfigKeys.SHARE_LIST_TEXT), 
						type, link);
				moment_content.append(str);
			}

			
			// This intent is handed to shareContentByIntent, which sets its action, type and text.
			// It carries ctype only when no existing image will be attached.
			Intent intent = new Intent();
			
			if(file==null || !file.exists()){
				intent.putExtra("ctype", isCollected);
			}
			
			shareContentByIntent(context, moment_content.toString(), file, intent);
			
			KpiEntry entity = new KpiEntry();
			entity.setId(billsId);
			// KPI type 4 marks album shares and 2 marks every other op; the name recorded is type.
			if(Album.equals(op)){
				entity.setType(4);
			}else{
				entity.setType(2);
			}
			entity.setShareType(7);
			entity.setName(type);
			StatisticsSender.sendAsync(new SingShareReport(context, entity));
			entity.setName(type);
			
		}
	}

	public static void shareBill(Activity context,int billsId, String op, String type, String listUrlPic,
			String filePicPath, int isCollected, int suid, int slid,
			String listname,String link) {
	    
        // Variant with a link already in hand. There is no network check or link lookup, and the
        // cover download uses downloadImage with no timeout argument.
        if(isCollected == 0 && TextUtils.isEmpty(filePicPath) && !TextUtils.isEmpty(listUrlPic)) {
        	filePicPath = SettingPrefs.getInstance().getAvatarPath(listUrlPic);
        	Bitmap bitmap = ImageDownloader.downloadImage(listUrlPic, filePicPath);
        	if(bitmap != null) {
        		BitmapUtil.saveBitmap(bitmap, SettingPrefs.getInstance().getAvatarPath(listUrlPic),Bitmap.CompressFormat.JPEG);
        		bitmap.recycle();
        	}
        	else {
        		filePicPath = "";
        	}
        }
        File file = new PathFile(filePicPath);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		StringBuilder moment_content=new StringBuilder();
		// Caption rules match the other shareBill overload, for example isCollected 1 with type
		// "T" gives "分享一个不错的歌单《T》，你也来听听吧!" followed by the link.
		if(op.equals(MyPlaylist)){
			if(isCollected==0){
				if(type.equals("我喜欢")){
					moment_content.append(listname+"喜欢的音乐").append("\n分享"+listname+"的歌单《").append(type).append("》，你也来听听吧!").append(link);
				}else if(type.equals("默认收藏")){
					moment_content.append(listname+"的"+type).append("\n分享"+listname+"的歌单《").append(type).append("》，你也来听听吧!").append(link);
				} else{
					moment_content.append(type).append("\n分享"+listname+"的歌单《").append(type).append("》，你也来听听吧!").append(link);
				}
			}else{
				moment_content.append("分享一个不错的歌单《").append(type).append("》，你也来听听吧!").append(link);
			}
		}else{
			String str = ShareTextFormatter.format(ConfigManager.getInstance().getString(ConfigKeys.SHARE_LIST_TEXT), 
					type, link);
			moment_content.append(str);
		}

		
		if (file.exists()) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.putExtra(Intent.EXTRA_TEXT,moment_content.toString());
			intent.setType("image/*");
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
		}else{
			intent.putExtra(Intent.EXTRA_TEXT,moment_content.toString());
			intent.setType("text/*");
			intent.putExtra("ctype", isCollected);
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
		}
		
		KpiEntry entity = new KpiEntry();
		entity.setId(billsId);
		if(Album.equals(op)){
			entity.setType(4);
		}else{
			entity.setType(2);
		}
		entity.setShareType(7);
		entity.setName(type);
		StatisticsSender.sendAsync(new SingShareReport(context, entity));
		entity.setName(type);
		
		
	}

	public static void shareRank(Context context, String rankId, String op,
			String type) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

	    // The file is a fixed relative path literal, so shareContentByIntent attaches it only if
	    // such a file exists.
	    File file = new PathFile("测试");
		
		
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		// Rank URLs are built from "rank", rankId, op, type and "weibo". The caption uses
		// SHARE_LIST_TEXT with the fixed word "好听".
		String rawLink = ShareUrlBuilder.buildRankUrl("rank",rankId, op, type, "weibo");
		String link = shareLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout()).url;
		if(link==null){
			ToastUtil.show(context, R.string.share_failure);
		}else{
			String str = ShareTextFormatter.format(ConfigManager.getInstance().getString(ConfigKeys.SHARE_LIST_TEXT), 
					"好听", link);
			shareContentByIntent(context, str, file);
		}
	}

	public static void shareSinger(Context context, String type, String op) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

	    File file = new PathFile("测试");
		
		
		ShareLinkFetcher shareLinkFetcher = new ShareLinkFetcher();
		// Same flow as shareRank, with buildSingerUrl and "share" as its first argument.
		String rawLink = ShareUrlBuilder.buildSingerUrl("share",type, op, "weibo");
		String link = shareLinkFetcher.requestLinkByUrl(rawLink, LoadingTimeout.getLoadingTimeout()).url;
		if(link==null){
			ToastUtil.show(context, R.string.share_failure);
		}else{
			String str = ShareTextFormatter.format(ConfigManager.getInstance().getString(ConfigKeys.SHARE_LIST_TEXT), 
					"好听", link);
			shareContentByIntent(context, str, file);
		}
	}
	
	public static void shareCustom(Context context, String title, String content, String picUrl, String linkUrl) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

        // The picture is downloaded within the loading timeout and saved at full quality as JPEG
        // to a temp path. It is attached only if that save reports success; otherwise the share is
        // text only. The text is content followed directly by linkUrl.
        Bitmap bmp = BitmapUtil.downloadBitmap(picUrl,
                LoadingTimeout.getLoadingTimeout());
        String savePath = StringUtils.createTempPath();
        boolean success = BitmapUtil.saveBitmapAtFullQuality(bmp, savePath,
                Bitmap.CompressFormat.JPEG);
        PathFile saveFile = new PathFile(savePath);
        shareContentByIntent(context, content + linkUrl, success ? saveFile : null);
	}
	
	public static void shareCustom(Context context, String title, String content, String picUrl, String linkUrl, boolean isBitMap) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

        // Unlike the overload above, picUrl is decoded with BitmapHelper.decodeBitmap instead of
        // being downloaded; the attach-on-success rule is the same.
        Bitmap bmp = BitmapHelper.decodeBitmap(picUrl);
        String savePath = StringUtils.createTempPath();
        boolean success = BitmapUtil.saveBitmapAtFullQuality(bmp, savePath,
                Bitmap.CompressFormat.JPEG);
        PathFile saveFile = new PathFile(savePath);
        shareContentByIntent(context, content + linkUrl, success ? saveFile : null);
	}
	
	public static boolean shareToOther(Context context, String pkg_name, String share_title, String share_content, String reachUrl, String link, boolean isBitMap) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return false;
        }

        File file;
		// When isBitMap is false, reachUrl is decoded and re-saved to a temp JPEG without checking
		// the save result. When it is true, reachUrl is used as the file path directly.
		if (!isBitMap) {
	        Bitmap bmp = BitmapHelper.decodeBitmap(reachUrl);
	        String savePath = StringUtils.createTempPath();
	        BitmapUtil.saveBitmapAtFullQuality(bmp, savePath,
	                Bitmap.CompressFormat.JPEG);
	        file = new PathFile(savePath);
		}
		else {
			file = new PathFile(reachUrl);
		}
		
		boolean isfind = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		if (!activities.isEmpty()) {
			for (ResolveInfo info : activities) {
				String packName = info.activityInfo.packageName;
				String className = info.activityInfo.name;

				if (packName.toLowerCase().contains(pkg_name) || className.toLowerCase().contains(pkg_name)) {
						
					// Flags, extras and the package are added only after a match, so the query
					// above ran with the bare action and type.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.putExtra(Intent.EXTRA_TEXT, share_content + link);
					intent.setPackage(packName);
					isfind = true;
					break;
				}

			}
			if (!isfind) {
				return false;
			}
			context.startActivity(Intent.createChooser(intent, "Select"));
			return true;
		}
		return false;
	}
	
	public static ShareEntity getShareEntity(ShareSong shareSong, boolean isSina) {
	    // Builds the share entity whose source type, URL parameters, title and source caption
	    // depend on the substring in shareSong.source. isSina selects the long caption form.
	    DebugLog.logDebug("abc-share xyzlog", "source = " + shareSong.source);
	    // With audio identification enabled, ShiquShareHelper builds the whole entity and none of
	    // the rules below apply.
	    if (AudioIdentifySwitch.isEnabled()) {
	        return ShiquShareHelper.buildShareEntity(shareSong, isSina);
	    }
		ShareEntity shareEntity = new ShareEntity();
		String guessMusicStr= "/猜你喜欢歌单";
		String ant_guessMusicStr= "/相似歌单/";
		String guessRadioStr443= "/猜你喜欢电台";
		String favRadioKeyWord = "/猜你喜欢歌单";
		String radioSongKeyWord443 = "/猜你喜欢";
		String radioKeyWord = "/音乐电台/";
		String radioSingerKeyWord = "/歌手电台";
		String songListKeyWord = "/歌单/";
		String songListKeyWordSelf = "/自定义歌单";
		String songListKeyWordHot = "/热门歌单";
		String songListKeyWord_ant = "/相似歌单/";
		String songListKeyWordAnt = "/相似歌曲";
		String albumKeyWord = "/专辑/";
		String albumKeyWordAnt = "/新碟上架/";
		String rankKeyWord = "/排行榜/";
		String recognizeKey="听歌识曲";
        String guessSongListKeyWord = "/每日歌曲推荐";
        String todaySongListKeyWord = "/今日歌单";
		String shareWeibo = null;
		String source = shareSong.source;
		// A null source is treated as empty, so every contains check fails and the default type 8
		// branch is taken.
		if(source == null) source = "";


		StringBuilder sinaResult = new StringBuilder();
		// These defaults are type 8, empty parameters, title "artist - track" and no sound effect;
		// the branches below override them.
		shareEntity.setSourceType(8);
		shareEntity.setPramas("");
		shareEntity.setShareTitle(shareSong.artistName + " - " +
				shareSong.trackName);

		shareEntity.setUseSourceEffect(false);

		String end = "，你也来听听吧！";
        // The else-if order sets precedence, and the first matching keyword wins. A source ending
        // in "/相似歌曲" is checked first, and the playlist branch later excludes it as well.
        if (source.endsWith(songListKeyWordAnt)) {
            shareEntity.setSourceType(2);
            shareEntity.setPramas("&source_type=2" + "&specialid=" + shareSong.specialId);
            shareWeibo = "（来自@悦声 - 悦声相似歌曲电台）";
            shareEntity.setSourceName("悦声相似歌曲电台");
		} else if (source.contains(guessMusicStr) && !source.contains(ant_guessMusicStr)) {
			shareEntity.setSourceType(2);
			shareEntity.setPramas("&source_type=2" + "&specialid=" + shareSong.specialId);
			shareWeibo = "（来自@悦声 - 猜你喜欢歌单：" + source.substring(source.lastIndexOf('/') + 1) + "）";
			shareEntity.setSourceName("悦声猜你喜欢歌单：" + source.substring(source.lastIndexOf('/') + 1));
		} else if(!source.contains(favRadioKeyWord) &&
				(source.contains(guessRadioStr443)||source.contains(radioSongKeyWord443))){
			shareEntity.setSourceType(1);
			shareEntity.setPramas("&source_type=1"+"&fmtype="+shareSong.fmType+"&fmid="+shareSong.fmId+"&singername="+shareSong.artistName);
			shareWeibo = "（来自@悦声 - 电台：猜你喜欢）";
			shareEntity.setSourceName("悦声电台：猜你喜欢");
        } else if (source.contains(guessSongListKeyWord)||source.contains(todaySongListKeyWord)) {
            shareEntity.setSourceType(2);
            shareEntity.setPramas("&source_type=2" + "&specialid=" + shareSong.specialId);
            shareWeibo = "（来自@悦声 - 每日歌曲推荐）";
            shareEntity.setSourceName("悦声每日歌曲推荐");
		}else if (source.contains(radioKeyWord)) {
			shareEntity.setSourceType(1);
			shareEntity.setPramas("&source_type=1"+"&fmtype="+shareSong.fmType+"&fmid="+shareSong.fmId+"&singername="+shareSong.artistName);
			shareWeibo = "（来自@悦声 - 电台：" + source.substring(source.lastIndexOf('/') + 1) + "）";
			shareEntity.setSourceName("悦声电台：" + source.substring(source.lastIndexOf('/') + 1));
		} else if (source.contains(radioSingerKeyWord)) {
			shareEntity.setSourceType(1);
			shareEntity.setPramas("&source_type=1"+"&fmtype="+shareSong.fmType+"&fmid="+shareSong.fmId+"&singername="+shareSong.artistName);
			shareWeibo = "（来自@悦声 - 电台：歌手电台）";
			shareEntity.setSourceName("悦声电台：歌手电台");
		} else if (!source.endsWith(songListKeyWordAnt)&&
				(source.contains(songListKeyWord) ||
				source.contains(songListKeyWordSelf) ||
				source.contains(songListKeyWordHot)|| source.contains(songListKeyWord_ant))) {
			shareEntity.setSourceType(2);
			shareEntity.setPramas("&source_type=2" + "&specialid=" + shareSong.specialId);
			shareWeibo = "（来自@悦声 - 歌单：" + source.substring(source.lastIndexOf('/') + 1) + "）";
			shareEntity.setSourceName("悦声歌单：" + source.substring(source.lastIndexOf('/') + 1));
		} else if (source.contains(albumKeyWord) || source.contains(albumKeyWordAnt)) {
			shareEntity.setSourceType(4);
			shareEntity.setPramas("&source_type=4"+"&albumid="+shareSong.albumId);
			shareWeibo = "（来自@悦声 - 专辑：" + source.substring(source.lastIndexOf('/') + 1) + "）";
			shareEntity.setSourceName("悦声专辑：" + source.substring(source.lastIndexOf('/') + 1));
		} else if (source.contains(rankKeyWord)) {
			shareEntity.setSourceType(3);
			shareEntity.setPramas("&source_type=3" + "&rankid=" + shareSong.rankId);
			shareWeibo = "（来自@悦声 - 排行榜：" + source.substring(source.lastIndexOf('/') + 1) + "）";
			shareEntity.setSourceName("悦声排行榜：" + source.substring(source.lastIndexOf('/') + 1));
		} else {
			shareEntity.setSourceType(8);
			shareEntity.setPramas("&source_type=8");
			shareWeibo = "（来自@悦声" + "）";
		}

		// Only type 8 sources are refined further. Recognition, marked by recognizeType above 0 or
		// "听歌识曲" in the source, takes priority and becomes type 6.
		if (shareEntity.getSourceType() == 8) {
			if (shareSong.recognizeType > 0 || source.contains(recognizeKey)) {
				shareEntity.setSourceType(6);
				shareEntity.setPramas("&source_type=6");
				if (isSina) {
					sinaResult.append("我正在使用【")
							.append(shareSong.getRecognizeText())
							.append("】功能识别出了").append(shareSong.artistName).append(
							"的歌曲《").append(shareSong.trackName).append("》（来自@悦声），你也来听听吧！");
				} else {
				    // A recognizeTime of 0 means the time is looked up in the stored recognition
				    // records, where the first record with the same hash wins. A finish time of
				    // 3.5 gives a source name ending in "：用时3.5秒". shareSong.hashValue must be
				    // non-null here.
				    if (shareSong.recognizeTime == 0) {
				        double time=0;
				        List<RecognizeRecord> musicRecords = HunterRecordDao.getMusicRecords();
				        RecognizeRecord tmpRecognizeRecord;
				        for (Iterator iterator = musicRecords.iterator(); iterator.hasNext();) {
				            tmpRecognizeRecord = (RecognizeRecord) iterator.next();
				            if (shareSong.hashValue.equals(tmpRecognizeRecord.getHash())) {
				                time = tmpRecognizeRecord.getFinishTime();
				                break;
				            }
				        }
				        if (time > 0)
				            shareEntity.setSourceName("悦声" + shareSong.getRecognizeText() + "：用时" + time + "秒");
                        else
                            shareEntity.setSourceName("使用悦声【"+shareSong.getRecognizeText()+"】识别");
					} else
						shareEntity.setSourceName("悦声" + shareSong.getRecognizeText()+ "：用时" + shareSong.recognizeTime + "秒");
				}
			} else if (shareEntity.getUseSourceEffect() == true) {
				// Type 7 applies only when useSourceEffect reads true; non-sina shares then get a
				// fixed effect caption.
				shareEntity.setSourceType(7);
				shareEntity.setPramas("&source_type=7");
				if (isSina) {
					sinaResult.append("我正在使用极致听觉体验的【蝰蛇音效】收听")
							.append(shareSong.artistName).append(
							"的歌曲《").append(shareSong.trackName).append("》").append(shareWeibo).append(end);
				} else {
					shareEntity.setSourceName("我正在使用【蝰蛇音效】收听歌曲");
				}
			}
			else {
				// Plain type 8 non-sina shares clear the source name and use the full file name as
				// the title.
				if (isSina) {
					sinaResult.append("我正在听")
							.append(shareSong.artistName).append(
							"的歌曲《").append(shareSong.trackName).append("》").append(shareWeibo).append(end);
				} else {
					shareEntity.setSourceName("");
					shareEntity.setShareTitle(shareSong.fileName);
				}
			}
		} else {
			// For typed sources, only the sina caption is built here; non-sina shares keep the
			// source name set by the matching branch.
			if (isSina) {
				if (shareEntity.getUseSourceEffect() == true) {
					sinaResult.append("我正在使用极致听觉体验的【蝰蛇音效】收听")
							.append(shareSong.artistName).append("的歌曲《").append(shareSong.trackName).append("》")
							.append(shareWeibo).append(end);
				} else {
					sinaResult.append("我正在听")
							.append(shareSong.artistName).append("的歌曲《").append(shareSong.trackName).append("》")
							.append(shareWeibo).append(end);
				}
			}
		}



		// For sina the built caption replaces any earlier source name, and it stays empty if no
		// branch appended text.
		if(isSina) {
			shareEntity.setSourceName(sinaResult.toString());
		}

		// A non-empty slogan overrides the source name for non-sina shares, and since it runs last
		// it wins over every branch above.
		if(!TextUtils.isEmpty(shareSong.slogan) && !isSina) {
			shareEntity.setSourceName(shareSong.slogan);
		}

		DebugLog.logDebug("abc-share",shareEntity.toString());
		return shareEntity;
	}
	
	
    // =============================================================================
    // 分享功能
    // =============================================================================
	/**
	 * 分享音乐列表
	 */
    public static void shareShareList(Context context, ShareList shareEntity, int requestCode, String title) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		// Title is set before showForResult so the handler shows it; requestCode lets the caller
		// match the result.
		ShareListHandler send = new ShareListHandler(shareEntity);
		send.setTitle(title);
		send.showForResult(context, requestCode);
	}
	
	/**
	 * 分享自定义内容
	 */
	public static void shareCustomContent(Context context, ShareCustomContent shareEntity, int requestCode, String title) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		// Same result-returning pattern as shareShareList, for custom content.
		CustomContentShare send = new CustomContentShare(shareEntity);
		send.setTitle(title);
		send.showForResult(context, requestCode);
	}
	
	/**
	 * 分享歌曲
	 */
	public static void shareSong(Context context,ShareSong shareEntity, int requestCode, String title) {
        if(!ForbiddenTipsHelper.isNetServiceAvailable()) {
            ForbiddenTipsHelper.sendForbiddenTips(1006);
            return;
        }

		// Same result-returning pattern, for a single song via SongShareDialog.
		SongShareDialog send = new SongShareDialog(shareEntity);
		send.setTitle(title);
		send.showForResult(context, requestCode);
	}

	/**
	 * 使用Intent分享文字
	 */
	public static void shareTextByIntent(Context context, String shareText) {
		shareContentByIntent(context, shareText, null);
	}

	public static void shareContentByIntent(Context context, String shareText,
			File imageFile) {
		// A null intent makes the four-argument overload create a fresh one.
		shareContentByIntent(context, shareText, imageFile, null);
	}

	public static void shareContentByIntent(Context context, String shareText,
			File imageFile, Intent intent) {
		// Returns silently on a null context, or when there is neither text nor an existing image
		// file, so nothing empty reaches the chooser.
		if (context == null) {
			DebugLog.logInfo("ShareUtils",
					"shareContentByIntent context is null.");
			return;
		}

		if (TextUtils.isEmpty(shareText)
				&& (imageFile == null || !imageFile.exists())) {
			DebugLog.logInfo("ShareUtils",
					"shareContentByIntent params not exist.");
			return;
		}

		if (DebugLog.isDebugEnabled()) {
			DebugLog.logInfo("ShareUtils", "shareContentByIntent text="
					+ shareText
					+ "|file="
					+ (imageFile == null ? "null" : imageFile.getAbsolutePath())
					+ "|intent="
					+ (intent == null ? "null" : intent.getData()));
		}
        // A caller-supplied intent is reused so its extras, such as ctype from shareBill, survive;
        // its action and text are overwritten here.
        if (intent == null) {
            intent = new Intent();
        }
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		if(imageFile!=null&&imageFile.exists()){
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		}else{
			intent.setType("text/*");
		}

		context.startActivity(Intent.createChooser(intent,
				context.getText(R.string.share_chooser_title)));
	}
}
