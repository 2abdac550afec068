/*
 * Runs one cloud playlist sync for the current user and merges the result into the local playlist
 * database. It first checks the network and login, then fetches a version response. If the
 * favorite-list version differs from the stored one, it downloads and rebuilds the whole cloud
 * list set; otherwise it compares per-list versions and fetches only the changed lists. Song files
 * are downloaded per changed list, and covers, broadcasts and refresher callbacks follow. The
 * static isSyncing and lastSyncTime fields are shared across instances, and a CloudSyncApm object
 * collects the results that execute reports at the end.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.net.NetApmData;
import com.zaltatro.common.apm.store.ApmBusinessEntity;
import com.zaltatro.common.apm.store.ForegroundApmModel;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudsync.CloudListData;
import com.zaltatro.framework.mymusic.cloudsync.CloudListFileData;
import com.zaltatro.framework.mymusic.cloudsync.CloudListFileRequestor;
import com.zaltatro.framework.mymusic.cloudsync.CloudListRequestor;
import com.zaltatro.framework.mymusic.cloudsync.CloudPlaylistItem;
import com.zaltatro.framework.mymusic.cloudsync.CloudVersionRequestor;
import com.zaltatro.framework.mymusic.cloudsync.ListFmSyncResponse;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.realtime.KGStatisticsRealtimeSend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CloudSync extends CloudSyncTask{
	private Context context;
	/**
	 * Guards against overlapping runs across all instances; execute sets it before its try block
	 * and its finally clears it, so an exception thrown by a request still releases it.
	 */
	public static boolean isSyncing=false;
	/**
	 * Sum of downloaded song counts from both sync paths, accumulated by the list loops and copied
	 * into the APM song count only on a successful timed run; CloudSyncApm.onStart resets it to
	 * zero.
	 */
	static int totalSongCount;
	private boolean isAutoSync; 
	private boolean isAsyncCall;
	private final String stateCodeOne = "1";
    private final String stateCodeTwo = "2";
    private final String stateCodeThree = "3";
    /**
     * Elapsed-realtime stamp of the last timed run. For example, last 100000 ms and now 250000 ms
     * gives a difference of 150000, which is under 300000, so the run counts as a small interval
     * and skips APM timing.
     */
    private static long lastSyncTime = 0;
    
    /**
     * Network details of the most recent request whose data was kept (version failure, list
     * request or failed file download); reportCloudSyncApm copies its error fields into the
     * report.
     */
    NetApmData netApmData ;
    CloudSyncApm cloudSyncApm = null;
    private class CloudSyncApm extends ApmBusinessEntity{
    	@Override
    	protected void onStart(String traceId) {
             // Writes list state, song count and sync mode under the trace id, then clears the
             // shared network data and song total.
             if(cloudSyncApm!=null){
            	 ForegroundApmModel.getForegroundInstance().recordIdentification(traceId, "state_1", cloudSyncApm.listState);
            	 ForegroundApmModel.getForegroundInstance().recordIdentification(traceId, "sf", String.valueOf(cloudSyncApm.songCount));
            	 ForegroundApmModel.getForegroundInstance().recordIdentification(traceId, "sap", cloudSyncApm.syncMode);
            	 netApmData = null;
            	 totalSongCount = 0;
            	 
             }
         }
    	private int songCount;
    	
    	private String syncMode;
    	
    	
    	int syncState;//同步状态 1为版本请求成功，2为歌单列表请求失败，3为版本请求失败
    	int syncResult;//同步结果 1为成功，0为失败
    	
    	ListFmSyncResponse versionData;
        String domainStates;
    	private String listState = "2";   //  1:全部同步  2:未全部同步
    }
    
    /**
     * ownerId is fixed at construction and used for cancellation checks and cover bookkeeping,
     * while the requests read the current user id afresh.
     */
    public CloudSync(boolean asyncCall, boolean isAuto){
    	this.context = KGCommonApplication.getAppContext();
    	this.isAsyncCall = asyncCall;
    	this.isAutoSync = isAuto;
    	ownerId = UserSettings.getCurrentUserId();
    }
    
    void log(String msg) {
		DebugLog.logError("devCloudSync", "CloudSyncThread-->log,"+msg);
	}
    
	@Override
	public void execute() {
		 // Unlike the offline path below, this return never calls finishSync.
		 if(isSyncing || CloudRefresher.getInstance().isCancelled(ownerId)){
			 return;
		 }else{
			 log("realRun--asyncCall="+isAsyncCall);
			 // Offline or not logged in (user id 0 or less): an async caller is still told the
			 // sync finished, with failure.
			 if(!AppInfoUtils.isNetworkAvailable(context)|| UserSettings.getCurrentUserId()<=0){
		        	if(isAsyncCall) CloudRefresher.finishSync(false);
		        	return;
		     }
			 
			 isSyncing = true;
			 try {
			 if(isAsyncCall){
		    	 CloudRefresher.markStarted();
		     }
			 boolean success = true;
			 boolean favoriteUpdate = false;
			 
			 long now = SystemClock.elapsedRealtime();
			 boolean intervalSmall;
		     // A negative difference, such as after the elapsed clock restarts, is treated like a
		     // gap of five minutes or more.
		     if(now-lastSyncTime<0 || now-lastSyncTime>=1000*60*5){
		    	 intervalSmall = false;
		     }else{
		    	 intervalSmall = true;
		     }
		     
			 long start = System.currentTimeMillis();
			 long totalStart = System.currentTimeMillis();
			 cloudSyncApm = new CloudSyncApm();
			 // The stamp moves only on timed runs, so calls within five minutes are measured from
			 // the last timed run, not the latest call.
			 if(!intervalSmall){
			     lastSyncTime = now;
			     cloudSyncApm.startTime = System.currentTimeMillis();
			 }
			 
			 CloudRefresher.getInstance().reset();
			 if(!intervalSmall){
			     cloudSyncApm.stageDuration.put(stateCodeOne, String.valueOf(System.currentTimeMillis()-start));
			 }
			 
			 // Cleared before any list work; syncPlaylists may set them again from the fetched
			 // lists.
			 UserSettings.setWeight34(0);
			 UserSettings.setCount33(0);
			 
			 CloudRefresher.songCounts.clear();
			 start = System.currentTimeMillis();
			 CloudVersionRequestor crequest = new CloudVersionRequestor(UserSettings.getCurrentUserId(), AppInfoUtils.getMid(context), AppInfoUtils.getVersionName(context));  //获得版本号
			 if(!intervalSmall){
			     cloudSyncApm.stageDuration.put(stateCodeTwo, String.valueOf(System.currentTimeMillis()-start));
			 }
			 ListFmSyncResponse response = crequest.requestVersion();//该接口返回版本号
			 String domainStates = crequest.getDomainStates();
			 // versionData is kept only when delay info exists, because reportStatistics reads
			 // getDelay() whenever versionData is set.
			 if(response!=null&&response.getDelay()!=null){
				 cloudSyncApm.versionData = response;
				 cloudSyncApm.domainStates = domainStates;
			 }
			 // Only cmd 144 counts as a usable version response; null or any other cmd goes to the
			 // version-failure branch.
			 if(response!= null && response.getCmd()==144){
				 int currentLocal = SettingPrefs.getInstance().getLovePlaylistVersion();//获取我喜欢的版本号
				 int server = response.getLmVersion();
				 CloudListData lmData;
				 cloudSyncApm.syncState = 1;
			     cloudSyncApm.syncResult = 1;
			     ArrayList<Playlist> needUpdateCoverPics = new ArrayList<Playlist>();//需要更新封面的歌单
			     
				 // A changed favorite version triggers a full list sync; an equal one falls back
				 // to comparing each listed playlist version.
				 if( server != currentLocal){
					 // syncPlaylists sets this back to true when it reaches the favorite list.
					 CloudRefresher.setFavoriteSyncing(false);
					 lmData = requestPlaylistList(cloudSyncApm, domainStates, response, intervalSmall);
					 if(lmData != null && lmData.getResultCode()==144){
						 ArrayList<CloudPlaylistItem> lmLists = lmData.getLists();
						 // An empty list marks the APM state as failed but leaves success true and
						 // favoriteUpdate false, so the stored favorite version is not advanced.
						 if(lmLists==null || lmLists.size()==0){
							 if(!intervalSmall){
								 cloudSyncApm.state = "0";
								 cloudSyncApm.listState = stateCodeTwo;
								 netApmData.setErrorCode("1000182");
								 netApmData.setErrorType("E4");
								 cloudSyncApm.position = "4";
							 }
						 }else{
							 int num = syncPlaylists(lmLists ,needUpdateCoverPics);
							 if(!intervalSmall){
								 // "1" only when every returned list needed a download; for
								 // example, 5 lists with 3 downloads gives "2".
								 cloudSyncApm.listState = (num==lmLists.size())?stateCodeOne:stateCodeTwo;
							 }
							 // Allows the server favorite version to be persisted at the end of
							 // the run.
							 favoriteUpdate = true;
						 }
					 }else{
						 if(!intervalSmall){
							 cloudSyncApm.state = "0";
							 cloudSyncApm.listState = stateCodeTwo;
							 cloudSyncApm.position = "3";
						 }
						 success = false;
						 cloudSyncApm.syncResult = 0;
						 cloudSyncApm.syncState = 2;
					 }
				 } else {
					 // The per-list path never sets favoriteUpdate, so it never changes the stored
					 // favorite version.
					 success = checkAndSyncPlaylists(this.context, needUpdateCoverPics, response, domainStates, cloudSyncApm, intervalSmall);
					 
				 }
				 if(!intervalSmall && success){
					 cloudSyncApm.state = "1";
					 cloudSyncApm.songCount = totalSongCount;
					 GlobalVariableManager.getInstance().setBoolean(10044, false);
				 }
				 
				 CloudRefresher.refreshFavorite();
				 BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.cloud_music_saved"));
				 
				 // An auto sync for an account already recorded refreshes only the collected
				 // lists; any other run refreshes every cover and records the account, so later
				 // auto syncs can take the smaller path.
				 ArrayList<String> accounts = GeneralSetting.getInstance().getUsedUpdateAccounts();
				 if(isAutoSync && accounts.contains(String.valueOf(ownerId))){
					 if(needUpdateCoverPics.size()>0){
						 PlaylistCoverUpdater.refreshCovers(context, needUpdateCoverPics);
					 }
				 }else{
				     PlaylistCoverUpdater.refreshAllCovers(context);
				     GeneralSetting.getInstance().addUsedUpdateAccount(String.valueOf(ownerId));
				 }
				 
				 // The per-playlist counts filled by downloadPlaylistSongs are dropped once the
				 // broadcasts and covers are done.
				 CloudRefresher.songCounts.clear();
				 if(isAsyncCall) CloudRefresher.finishSync(success);
			 }else{
				 if(!intervalSmall){
					 onVersionFetchFailed(response, crequest.getNetApmData());
				 }
				 cloudSyncApm.syncResult = 0;
			     cloudSyncApm.syncState = 3;
				 if(isAsyncCall) CloudRefresher.finishSync(false);
			 }
			 
			 // The APM report is limited to timed runs, while the network statistics record is
			 // sent on every run that gets past the offline check.
			 if(!intervalSmall){
				 reportCloudSyncApm();
			 }
			 
			 reportStatistics();
			    
			 log("totalTime=" + (System.currentTimeMillis()-totalStart));
			 // When the service is not online, the stored version is set to 0, so the next run
			 // sees a mismatch whenever the server reports a nonzero version; response is non-null
			 // here whenever favoriteUpdate is true.
			 if(UserSettings.isServiceOnline()){
				 if(favoriteUpdate){
					 SettingPrefs.getInstance().setLovePlaylistVersion(response.getLmVersion());
				 }
		     }else{
		    	 SettingPrefs.getInstance().setLovePlaylistVersion(0);
		     }
			 } finally {
		     isSyncing = false;
			 }
		 }
	}
	
	/**
	 * Returns the number of files fetched for one list, or 0 on failure. On success it saves the
	 * files and records the count in songCounts under the local playlist id; on failure it marks
	 * the APM state and keeps the request's network data for the report.
	 */
	int downloadPlaylistSongs(Context context,int listId,int version,int playlistId,int listType){
		int songNum = 0;
		CloudListFileRequestor frequest = new CloudListFileRequestor(UserSettings.getCurrentUserId(), listId, version, 0,listType);
		CloudListFileData fileData = frequest.requestListFile();
		if(fileData!=null&& fileData.getResultCode()==144){
			songNum = fileData.getFiles().size();
			CloudRefresher.saveListFileData(context,playlistId, fileData);
			CloudRefresher.songCounts.put(playlistId, songNum);
		}else{
			cloudSyncApm.state = "0";
			cloudSyncApm.position = "5";
			netApmData = frequest.getNetApmData();
		}
		return songNum;
	}
	
	/**
	 * Records the version-request failure and keeps that request's network data as the error
	 * source for the report.
	 */
	private void onVersionFetchFailed(ListFmSyncResponse response, NetApmData netApmData) {
		cloudSyncApm.state = "0";
		this.netApmData = netApmData;
		cloudSyncApm.position = "2";
		cloudSyncApm.listState = stateCodeTwo;
	}
	
	/**
	 * Sync mode is "1" for auto and "2" otherwise; error fields are filled only when some request
	 * left network data behind.
	 */
	private void reportCloudSyncApm() {
		cloudSyncApm.syncMode = isAutoSync?"1":"2";
		
		if(netApmData!=null){
			cloudSyncApm.failReason = netApmData.getErrorCode();
			cloudSyncApm.errorCode = netApmData.getErrorType();
			cloudSyncApm.para = netApmData.getErrorMessage();
		}
		cloudSyncApm.endTime = System.currentTimeMillis();
		cloudSyncApm.report("40002", cloudSyncApm);
	}
	
    /**
     * Requests the cloud list for the current user at the response's favorite version. On timed
     * runs it replaces the stored network data and records the duration of stage "3".
     */
    private CloudListData requestPlaylistList(CloudSyncApm cloudSyncApm, String domainStates, ListFmSyncResponse response,
    		boolean intervalSmall) {
        CloudListData lmData;
        long start = System.currentTimeMillis();
	    CloudListRequestor lmRequestor = new CloudListRequestor(UserSettings.getCurrentUserId(), response.getLmVersion(), 0, 2);
		lmRequestor.setDomainStates(domainStates);
		
		 lmData = lmRequestor.requestList();
		if(!intervalSmall){
			 netApmData = lmRequestor.getNetApmData();
			 cloudSyncApm.stageDuration.put("3", String.valueOf(System.currentTimeMillis()-start));
		}
    	return lmData;
	}
    
    /**
     * Builds a type-20 network record. Result, condition, domain and delay fields are set only
     * when versionData was kept. para stays 0 except on a version failure (sync state 3), where it
     * becomes cmd plus 2000; for example, cmd 5 gives 2005.
     */
    private void reportStatistics() {
    	NetworkRecord record = new NetworkRecord();
        record.setPara(0);
		record.setType(20);
		if(cloudSyncApm.versionData!=null){
			record.setState(cloudSyncApm.syncResult);
			record.setCondition(cloudSyncApm.syncState);
			record.setDomainStates(cloudSyncApm.domainStates);
			
			RequestDelayInfo delay = cloudSyncApm.versionData.getDelay();
			record.setDelay(delay.getDelayMillis());
			record.setServerId(delay.getServerId());
			record.setServerIp(delay.getServerIp());
			record.setMethod(delay.getMethod());
			if(cloudSyncApm.syncState==3){
				if(UserSettings.getCurrentUserId()<=0){
					record.setPara(1001);
				}else if(cloudSyncApm.versionData==null){
					record.setPara(1002);
				}else{
					record.setPara(cloudSyncApm.versionData.getCmd()+2000);
				}
				ExceptionData edata = new ExceptionData(17, cloudSyncApm.versionData.getErrorCode());
				edata.setRequestUrl(cloudSyncApm.versionData.getUrl());
				edata.setStatus(cloudSyncApm.versionData.getHttpStatusCode());
				JSONObject js = new JSONObject();
				try {
					js.put("cmd", cloudSyncApm.versionData.getCmd());
					js.put("netErrorCode", cloudSyncApm.versionData.getNetErrorCode());
					edata.setContent(js.toString());
				} catch (Exception e1) {
				}
			}
		}
        // Sent asynchronously whether or not versionData was kept.
        StatisticsSender.sendAsync(new KGStatisticsRealtimeSend(context.getApplicationContext(), record));
	}
	
	/**
	 * Reorders the cloud lists so type-0 lists come first, with "我喜欢" at the front, and deletes
	 * local lists missing from the cloud. It then inserts or updates each filtered list and
	 * downloads songs for lists whose version changed, or for every list on the first sync after
	 * install. It returns how many lists were downloaded; on cancellation it returns the partial
	 * count early.
	 */
	private int syncPlaylists(ArrayList<CloudPlaylistItem> lmLists, ArrayList<Playlist> needUpdateCoverPicList) {
		int listNum = 0;
		boolean first = true;//检测是不是第一个list
		List<CloudPlaylistItem> mineLists = new ArrayList<CloudPlaylistItem>();
		List<CloudPlaylistItem> otherLists = new ArrayList<CloudPlaylistItem>();
		
		// needCheck starts true only for pending entries and turns false once any list name
		// matches one. Until then, weight34 tracks the highest weight and count33 sums song
		// counts; for example, lists B and C with weights 3 and 7 and no match give weight34 7.
		List<String> typeFavorite = PlaylistLimitChecker.drainPendingMessages();
		boolean needCheck = typeFavorite.size()>0;
		int weight34 = 0;
		int count33 = 0;
		
		for(CloudPlaylistItem list : lmLists){
			if(list.getType()==0){
				// Inserting at index 0 puts the favorite list first among the type-0 lists.
				if(list.getName().equals("我喜欢")){
					mineLists.add(0, list);
				}else{
					mineLists.add(list);
				}
			}else{
				otherLists.add(list);
			}
			
			if(needCheck){
				weight34 = weight34>list.getWeight()?weight34:list.getWeight() ;
				count33 += list.getSongCount();
				
				for(String str : typeFavorite){
					if(list.getName().equals(str)){
						needCheck = false;
					}
				}
			}
		}
		if(needCheck){
			UserSettings.setWeight34(weight34);
			UserSettings.setCount33(count33);
			
			Intent intent = new Intent("com.zaltatro.android.mymusic.fav.earlyfav");
			BroadcastHelper.sendBroadcast2(intent);
		}else{
			UserSettings.setWeight34(0);
			UserSettings.setCount33(0);
		}
		// The caller's list is rebuilt in place, so its order changes too.
		lmLists.clear();
		for(CloudPlaylistItem item : mineLists){
			lmLists.add(item);
		}
		for(CloudPlaylistItem item : otherLists){
			lmLists.add(item);
		}
		
		//移除被云端删除的列表
		List<Playlist> current = KGPlayListDao.getPlaylists(2);
		// Kept local lists take the cloud weight; batchResetWeights writes these weights after the
		// deletions.
		for(Playlist curList : current){
			boolean deleteCurList = true;
			for(CloudPlaylistItem lmList : lmLists){
				if(lmList.getListId()==curList.getListId()){//找得到则保留该列表，并使用云端的权重
					deleteCurList = false;
					curList.setWeight(lmList.getWeight());
					break;
				}
			}
			
			if(deleteCurList){
				KGPlayListDao.deletePlaylist(curList.getPlaylistId());
				DebugLog.logError("BLUE", "Playlist removed by other devices: "+curList.getPlaylistId()+", "+curList.getName());
			}
		}
		
		List<Playlist> newLists = new ArrayList<Playlist>();
		for(CloudPlaylistItem list : lmLists){
			newLists.add(list.toPlaylist());
		}
		newLists = CloudRefresher.getInstance().filterPlaylists(newLists);
		KGPlayListDao.batchResetWeights(current);
		// The flag is cleared only after the loop completes, so a cancelled first sync downloads
		// every list again next time.
		boolean firstTime = GeneralSetting.getInstance().isFirstCloudSyncAfterInstall();
		for (Playlist playlist : newLists) {
			if(CloudRefresher.getInstance().isCancelled(ownerId)) return listNum;
			int[] idAndVersion = KGPlayListDao.getPlaylistVersions(playlist.getListId());
			boolean getFileData = false;
			// idAndVersion holds the local playlist id at index 0 and its stored version at index
			// 1.
			if(idAndVersion[1]!=playlist.getVersion() || firstTime){//版本号不同或者安装后第一次同步时请求文件
				getFileData = true;
			}
			if(playlist.getName().equals("我喜欢") && playlist.getType()==0){
				CloudRefresher.setFavoriteSyncing(true);//标示我喜欢还没有同步完成
			}
			// A known list id updates its row; otherwise a type-0 list reuses a local row with the
			// same name, and any other list is inserted as a new row.
			if(idAndVersion[0]>0){ //先在数据库里面查看，该id是否存在，没有就插入，有就Update
				playlist.setPlaylistId(idAndVersion[0]);
				KGPlayListDao.updatePlaylistRow(playlist);
			}else{
				long responeId = KGPlayListDao.findPlaylistIdByName(playlist.getName());
				if(playlist.getType()==0 && responeId>0){
					playlist.setPlaylistId(Integer.parseInt(responeId+""));
					KGPlayListDao.updatePlaylistRow(playlist);
					DebugLog.logDebugDefault("本地已经存在同名列表--"+playlist.getName());
				}else{
					playlist.setVersion(-1);
					responeId = KGPlayListDao.insertPlaylistAndGetId(playlist,true);
					DebugLog.logDebugDefault("插入数据的ID是--"+responeId);
				}
			}
			// Re-read after the insert or update so updateLocalPlaylist can find the row just
			// written.
			current = KGPlayListDao.getPlaylists(2);
			updateLocalPlaylist(current, playlist);
			
			if(getFileData){
				listNum++;
				int count = downloadPlaylistSongs(context,playlist.getListId(),playlist.getVersion(),playlist.getPlaylistId(),playlist.getListType());
				playlist.setSongCount(count);
				PlaylistCoverUpdater.addIfNeedCover(context, needUpdateCoverPicList, playlist);//增加
				totalSongCount += count;
				if(playlist.getName().equals("我喜欢")){
					CloudRefresher.refreshFavorite();
				}
				CloudRefresher.cloudChanged = true;
				if(isAsyncCall) CloudRefresher.notifyProgress();
				// The first-playlist broadcast goes out once per run, for the first list that
				// needed a download.
				if(first){//检测到第一个请求到文件的lists,
					BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.mycloudplaylistfragment.got_first_playlist"));
					first = false;
				}
			}
	    }
		if(firstTime){
			GeneralSetting.getInstance().setFirstCloudSyncAfterInstall(false);
		}
		return listNum;
	}
	
	/**
	 * Copies the cloud metadata onto the first local entry with the same positive list id and
	 * writes it back. favVersion only rises: local 5 against cloud 3 keeps 5.
	 */
	private void updateLocalPlaylist(List<Playlist> localPlayLists, Playlist playlist) {
		for(Playlist tempList : localPlayLists){
			if(tempList.getListId()==playlist.getListId() && tempList.getListId()>0){
				tempList.setListId(playlist.getListId());
				tempList.setListIconPath(playlist.getIconPath(-1));
				tempList.setTags(playlist.getTags());
				tempList.setIntro(playlist.getIntro());
				tempList.setCreateTime(playlist.getCreateTime());
				tempList.setCreateVersion(playlist.getCreateVersion());
				tempList.setCreateUserId(playlist.getCreateUserId());
				tempList.setCreateListId(playlist.getCreateListId());
				tempList.setCreateUserName(playlist.getCreateUserName());
				tempList.setListSource(playlist.getListSource());
				tempList.setAlbumId(playlist.getAlbumId());
				tempList.setName(playlist.getName());
				if(tempList.getFavVersion()<playlist.getFavVersion()){
					tempList.setFavVersion(playlist.getFavVersion());
				}
				KGPlayListDao.updatePlaylist(tempList);
				break;//只更新第一个匹配的列表
			}
		}
	}
	
	/**
	 * Returns true without any list request when every listed version matches the local one; equal
	 * becomes true as soon as one differs. It then processes only lists whose version changed,
	 * downloading their songs and collecting existing rows for a weight update. It returns false
	 * on cancellation or a failed list request.
	 */
	private boolean checkAndSyncPlaylists(Context context, ArrayList<Playlist> needUpdateCoverPicList
			, ListFmSyncResponse ltTimer, String serverChannel, CloudSyncApm cloudSyncApm, boolean intervalSmall){
		 boolean equal = false;
	     for(ListFmSyncResponse.ListFmItem item : ltTimer.getItems()) {
	    	if(item==null) continue;
	     	int listId = item.getListId();
	     	int server = item.getListFmVersion();
	    	int[] idAndVersion = KGPlayListDao.getPlaylistVersions(listId);
	     	if(idAndVersion[1]!=server){
	     		equal = true;
	     		break;
	     	}
	     }
	     if(!equal)	return true;
	     
	     CloudListData lmData = requestPlaylistList(cloudSyncApm, serverChannel, ltTimer, intervalSmall);
		 if(lmData!=null && lmData.getResultCode()==144){
			 ArrayList<CloudPlaylistItem> lmLists = lmData.getLists();
			 int size = lmLists==null ? 0 : lmLists.size();
			 
			 ArrayList<Playlist> updateLists = new ArrayList<Playlist>();
			 List<Playlist> current = KGPlayListDao.getPlaylists(2);
			 
			 for(int i = 0; i < size; i++){
				 if(CloudRefresher.getInstance().isCancelled(ownerId)) return false;
				 Playlist playlist = lmLists.get(i).toPlaylist();
				 int[] idAndVersion = KGPlayListDao.getPlaylistVersions(playlist.getListId());
				 if(idAndVersion[1]!=playlist.getVersion()){//只处理版本号改变的playlist
					 // Rows that already exist are gathered for a batch weight update, while new
					 // lists are inserted directly.
					 if(idAndVersion[0]>0){
						 playlist.setPlaylistId(idAndVersion[0]);
						 updateLists.add(playlist);
					 }else{
						 KGPlayListDao.insertPlaylistAndGetId(playlist, true);
					 }

				     updateLocalPlaylist(current, playlist);
				     PlaylistCoverUpdater.addIfNeedCover(context, needUpdateCoverPicList, playlist);//增加
				     
				     int count = downloadPlaylistSongs(context, playlist.getListId(),playlist.getVersion(),playlist.getPlaylistId(), playlist.getListType());
				     playlist.setSongCount(count);
				     boolean favorite = playlist.getName().equals("我喜欢");
					 if(favorite){
						 CloudRefresher.refreshFavorite();
					 }
					 totalSongCount += count;
				 }
			 }
			 // The cast requires filterPlaylists to return an ArrayList.
			 updateLists = (ArrayList<Playlist>) CloudRefresher.getInstance().filterPlaylists(updateLists);
			 if(updateLists.size()>0){
				 KGPlayListDao.batchUpdateWeights(updateLists);
			 }
			 return true;
		 }else{
			 // The list-request failure is marked on the APM record only for timed runs; the
			 // caller turns the false result into a failed sync.
			 if(!intervalSmall){
				 cloudSyncApm.state = "0";
				 cloudSyncApm.position = "3";
			 }
			 return false;
		 }
	}
}
