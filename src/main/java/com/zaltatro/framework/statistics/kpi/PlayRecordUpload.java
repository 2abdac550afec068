/*
 * Uploads stored play records in one batch. canSend reads them from PlayRecordDao, drops batches
 * that are empty, too small or implausible, tallies play types, sources and play paths, and fills
 * mParams with the totals plus an MD5 signature over device fields. recordType picks the records
 * and the URL (2 uses the guess-like set) and decides when the sent ids are deleted: before
 * sending when deleteAfterSend is set or recordType is 3, otherwise on an "OK" response. A static
 * uploading flag is set by a passing canSend and cleared in onFaile and onStop, so no second
 * upload starts in between.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.setting.storage.PlayModeSetting;
import com.zaltatro.framework.statistics.utils.InstallAgeUtils;

import java.util.ArrayList;

/**
 * 发送听歌统计(回传)
 * 
 */
public class PlayRecordUpload extends BaseStatisticsTask {
    /**
     * 2 selects the guess-like records and URL, 1 needs at least ten records, and 3 deletes the
     * records as soon as they are packed and skips deletion on response; any other value reads the
     * same records as 1 but without the ten-record minimum.
     */
    private int recordType;
    private boolean deleteAfterSend;
    /**
     * Comma-joined ids of the records packed by canSend, kept so doWithResult can delete exactly
     * that batch after an "OK" response.
     */
    private String recordIds;
    private int recordCount;
    /**
     * countSource tallies these counters from each record's source code during canSend, and they
     * are sent as the songbook, search, fm_times and h_song fields.
     */
    private int songBook1Count;
    private int songBook2Count;
    private int songBook3Count;
    private int songBook4Count;
    private int songBook5Count;
    private int search1Count;
    private int search2Count;
    private int search3Count;
    private int search4Count;
    private int fmTimesCount;
    private int search5Count;
    private int songBook6Count;
    private int hSongCount;
    private int search6Count;
    private int search7Count;
    private int search8Count;
    /**
     * Static, so it is shared by all instances; while it is true, every canSend returns false
     * without touching the database.
     */
    private static boolean uploading = false;

    public PlayRecordUpload(Context context, int recordType,
	    boolean deleteAfterSend) {
	super(context);
	this.recordType = recordType;
	this.deleteAfterSend = deleteAfterSend;

    }

    @Override
    public String getUrl() {
	return ConfigManager.getInstance().getConfig(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
	// Matches the record selection in canSend: only recordType 2 switches to the guess-like URL.
	return recordType == 2 ? AppConfigKeys.GUESS_LIKE_PLAY_RECORD_URL : AppConfigKeys.PLAY_RECORD_URL;
    }

    @Override
    public String getRequestType() {
	return "POST";
    }

    /**
     * Empty because canSend builds every parameter itself once the records have been read and
     * filtered.
     */
    @Override
    public void initParams() {
    }

    @Override
    public boolean canSend() {
	boolean isCanSend = false;
	// Without a network the method returns false and leaves the records stored.
	if (!NetworkUtils.isNetworkAvailable(mContext)) {

	} else if (uploading) {
	    DebugLog.logDebug("StatisticsNew", "-->sUploadingPlayRecord=true");
	} else {
	    ArrayList<PlayRecord> records;
	    if (recordType == 2) {
		records = PlayRecordDao.getRecordsByDate(2);

	    } else {
		records = PlayRecordDao.getRecordsByDate(1);
	    }

	    int num = records.size();
	    if (num == 0) {
		return false;
	    }
	    // Type 1 waits for a batch of at least ten, e.g. 7 records return false and stay stored
	    // for a later try, while other types send from a single record.
	    if (num < 10 && recordType == 1) {

		return false;
	    }

	    recordCount = num;
	    long times = 0;
	    long l_num = 0;
	    long c_num = 0;
	    long down_num = 0;
	    long valid_net_num = 0;
	    long listen_num = 0;
	    StringBuilder sBuilder = new StringBuilder();
	    // One counter per play path 1 to 37; the q field always carries all 37 values, zeros
	    // included.
	    int qlen = 37;
	    int[] qArr = new int[qlen];
	    for (int i = 0; i < num; i++) {
		PlayRecord tmpRecord = records.get(i);
		sBuilder.append(tmpRecord.getId()).append(",");
		times += tmpRecord.getPlayTime();
		// Play types 1, 3 and 4 count as listens in l_num, split into down_num for 3 and
		// listen_num for 1 and 4. Type 5 is counted separately in valid_net_num, and other types
		// only add to times and c_num.
		if (tmpRecord.getPlayType() == 3
			|| tmpRecord.getPlayType() == 4
			||tmpRecord.getPlayType()==1) {
		    l_num++;
		    if (tmpRecord.getPlayType() == 3) {
			down_num++;
		    } else {
			listen_num++;
		    }
		}else if(tmpRecord.getPlayType() == 5){
		    valid_net_num++;
		}
		// A record counts as complete in c_num only when its play time equals its duration
		// exactly.
		if (tmpRecord.getPlayTime() == tmpRecord.getDuration()) {
		    c_num++;
		}
		String default_channel = tmpRecord.getSource();
		if (!TextUtils.isEmpty(default_channel)) {
			countSource(default_channel);
		}
		String channelType = tmpRecord.getPlayPath();

		// 统计播放方式
		if (!TextUtils.isEmpty(channelType)) {
		    try {
			// A path of "3" increments qArr[2], the third value in q. Out-of-range numbers are
			// skipped, and non-numeric text is caught and printed so one bad record does not stop
			// the loop.
			int channelint = Integer.valueOf(channelType);
			if (channelint > 0 && channelint <= qlen) {
			    qArr[channelint - 1] += 1;
			}
		    } catch (NumberFormatException e) {
			e.printStackTrace();
		    }

		}
	    }
	    // num is at least one here, so the builder always ends with a comma to drop.
	    sBuilder.deleteCharAt(sBuilder.length() - 1);
	    // 总时长为0或平均时长超过10分钟时删除记录，不上报
	    if (times <= 0 || (times / num) > (DateUtils.HOUR_IN_MILLIS / 6)) {

		// A rejected batch is deleted, not kept. The limit is one sixth of an hour, an average of
		// 600000 ms: e.g. 10 records totalling 7,000,000 ms average 700000, so the whole batch is
		// removed unsent, as is any batch with a total of zero or less.
		if (!TextUtils.isEmpty(sBuilder.toString())) {
		    PlayRecordDao.deleteByIds(sBuilder.toString());
		}
		return false;
	    }
	    // With deleteAfterSend the records are removed before the request is made, so they are not
	    // sent again whatever the outcome.
	    if (deleteAfterSend) {
		if (!TextUtils.isEmpty(sBuilder.toString())) {
		    PlayRecordDao.deleteByIds(sBuilder.toString());
		}
	    }
	    // Joins the 37 path counts in order with commas, e.g. "0,0,2,0,..." when two records used
	    // path 3.
	    StringBuilder qBuilder = new StringBuilder();
	    for (int i = 0; i < qArr.length; i++) {
		if (qBuilder.length() > 0) {
		    qBuilder.append(",");
		}
		qBuilder.append(qArr[i]);
	    }

	    SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
	    String imei = StringUtils.formatImei(softInfo.getImei()).toString();
	    String channel = softInfo.getChannel();
	    String ver = softInfo.getVersion();
	    String plat = softInfo.getPlatformId();
	    String nettype = softInfo.getNetType();
	    String apiver = String.valueOf(softInfo.getApiVersion());
	    String sendTime = String.valueOf(System.currentTimeMillis() / 1000);
	    // The m field is an MD5 of IMEI, version, record count and send time in seconds, with a
	    // fixed string appended, so the same values must go out in imei, ver, num and send_time.
	    String miString = new Encryption().getMd5(imei + ver + num + sendTime
		    + "YOUR_SIGN_SALT");

	    mParams.put("imei", imei);
	    mParams.put("chl", channel);
	    mParams.put("ver", ver);
	    mParams.put("plat", plat);
	    mParams.put("nettype", getNettype(nettype));
	    mParams.put("num", String.valueOf(num));
	    mParams.put("times", String.valueOf(times));
	    mParams.put("l_num", String.valueOf(l_num));
	    mParams.put("c_num", String.valueOf(c_num));
	    // down_num (type 3) is sent as isLocal and listen_num (types 1 and 4) as cache.
	    mParams.put("isLocal", String.valueOf(down_num));
	    mParams.put("cache", String.valueOf(listen_num));
	    mParams.put("apiver", apiver);
	    mParams.put("m", miString);
	    mParams.put("user_att", UnicomProxyManager.isUnicomProxyOn() ? "1" : "0");
	    mParams.put("ring_tone", GeneralSetting.getInstance().isRingToneUser() ? "1" : "0");
	    // An install 1 to 7 days old is sent as user_type 1 with start_day; day 0 or anything past
	    // a week sends user_type 0 and no start_day.
	    long days = InstallAgeUtils.getInstallDays();
	    if (days <= 7 && days >= 1) {
		mParams.put("user_type", "1");
		mParams.put("start_day", String.valueOf(days));
	    } else {
		mParams.put("user_type", "0");
	    }
	    mParams.put("send_time", sendTime);
	    int agoday = PlayModeSetting.getInstance().getAgoDay();
	    mParams.put("agoday", String.valueOf(agoday));
	    mParams.put("valid_times", String.valueOf(valid_net_num));
	    mParams.put("songbook_1", String.valueOf(songBook1Count));
	    mParams.put("songbook_2", String.valueOf(songBook2Count));
	    mParams.put("songbook_3", String.valueOf(songBook3Count));
	    mParams.put("songbook_4", String.valueOf(songBook4Count));
	    mParams.put("songbook_5", String.valueOf(songBook5Count));
	    mParams.put("songbook_6", String.valueOf(songBook6Count));
	    mParams.put("search_1", String.valueOf(search1Count));
	    mParams.put("search_2", String.valueOf(search2Count));
	    mParams.put("search_3", String.valueOf(search3Count));
	    mParams.put("search_4", String.valueOf(search4Count));
	    mParams.put("search_5", String.valueOf(search5Count));
	    mParams.put("search_6", String.valueOf(search6Count));
	    mParams.put("search_7", String.valueOf(search7Count));
	    mParams.put("search_8", String.valueOf(search8Count));
	    mParams.put("fm_times", String.valueOf(fmTimesCount));
	    mParams.put("h_song", String.valueOf(hSongCount));

	    mParams.put("q", EncodeUtils.encode(qBuilder.toString()));
	    recordIds = sBuilder.toString();
	    // Type 3 drops its records right away, and doWithResult skips the deletion for it.
	    if (recordType == 3) {
		PlayRecordDao.deleteByIds(recordIds);
	    }

	    isCanSend = true;
	    // Set only after every check passes, so a rejected batch never leaves the flag on.
	    uploading = true;
	    DebugLog.logDebug("PlayRecordLog", "增加是否彩铃用户-----" + getGetRequestParams());

	}
	return isCanSend;

    }

    @Override
    public void doWithResult(byte[] result) {
	// The body is compared as text, ignoring case; anything but "OK" keeps the records for the
	// next upload unless they were already deleted before sending.
	String response = new String(result);
	if (recordType != 3) {
	    if ("OK".equalsIgnoreCase(response)) {
		PlayRecordDao.deleteByIds(recordIds);
		if (recordType == 2) {
		    // A confirmed guess-like upload also resets agoday in PlayModeSetting to 0, the value
		    // canSend sends as agoday.
		    PlayModeSetting.getInstance().setAgoDay(0);
		}
	    }
	}
    }

    @Override
    public void onFaile(String errorInfo) {
	// Clears the static flag so a later canSend can start a new upload.
	uploading = false;
    }

    @Override
    protected boolean ignoreNetMode() {
	return true;
    }

    /**
     * Maps source codes 1 to 16 onto the counters, e.g. "10" adds to fmTimesCount and "13" to
     * songBook6Count. Other numbers are ignored, and non-numeric text is caught and printed.
     */
    private void countSource(String default_channel) {
	try{
	    switch (Integer.parseInt(default_channel)) {
	    case 1:
		songBook1Count++;
		break;
	    case 2:
		songBook2Count++;
		break;
	    case 3:
		songBook3Count++;
		break;
	    case 4:
		songBook4Count++;
		break;
	    case 5:
		songBook5Count++;
		break;
	    case 6:
		search1Count++;
		break;
	    case 7:
		search2Count++;
		break;
	    case 8:
		search3Count++;
		break;
	    case 9:
		search4Count++;
		break;
	    case 10:
		fmTimesCount++;
		break;
	    case 11:
		search5Count++;
		break;
	    case 12:
		hSongCount++;
		break;
	    case 13: songBook6Count++;break;
	    case 14:
		search6Count++;
		break;
	    case 15:
		search7Count++;
		break;
	    case 16: search8Count++;break;
		
	    }
	} catch(Exception e){
	    e.printStackTrace();
	}
	
    }

    @Override
    public void onStop() {
	super.onStop();
	// Clears the flag after the base stop handling; this and onFaile are the two places that end
	// an upload.
	uploading = false;
    }

}
