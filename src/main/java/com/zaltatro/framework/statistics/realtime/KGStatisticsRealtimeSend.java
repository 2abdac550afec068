/*
 * Builds one realtime statistics request from a NetworkRecord, using the hooks of
 * AbstractStatRequest. The constructor only writes a debug trace of the record. initParams adds
 * type-specific query fields to the mParams map the superclass has already filled. mightSend
 * decides per record type whether the request may go out, mostly from UserSettings and EnvManager
 * switches. Results are ignored and failures are only logged, while the two static timestamps
 * behind getT1/setT1 and getT2/setT2 are shared by every instance.
 */
package com.zaltatro.framework.statistics.realtime;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.statistics.realtime.AbstractStatRequest;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

/**
 * 实时统计
 *
 */
public class KGStatisticsRealtimeSend extends AbstractStatRequest {

    public static int mSecondCache = 0x00;

	/**
	 * super(context, data) runs first so the record is stored before anything else; the rest of
	 * the constructor is debug-only tracing and returns at once when debug logging is off.
	 */
	public KGStatisticsRealtimeSend(Context context, NetworkRecord data) {
		super(context, data);
		
		if (!DebugLog.isDebugEnabled())
			return;
		
        int type = data.getType();
        int state = data.getState();
        int para = data.getPara();
        // The record's file size is printed under the label error, and only the cases for types
        // 18, 40 and 41 include it.
        int error = data.getFileSize();
        switch (type) {
        	case 14:
        		DebugLog.logDebug("lwz", "14: 手机酷狗启动次数=" + state + ",para=" + para);
        		break;
        	case 15:
        		DebugLog.logDebug("lwz", "15: 手机酷狗登陆次数=" + state + ",para=" + para);
        		break;
        	case 16:
        		DebugLog.logDebug("lwz", "16: 手机酷狗播放次数=" + state + ",para=" + para + ", info=" + data.getInfo());
        		break;
        	case 17:
        		DebugLog.logDebug("lwz", "17: 手机酷狗搜索次数（歌曲搜索）=" + state + ",para=" + para);
        		break;
        	case 18:
        		DebugLog.logDebug("lwz", "18: 手机酷狗歌曲下载次数（试听）=" + state + ",para=" + para + ",error=" + error);
        		break;
        	case 19:
        		DebugLog.logDebug("lwz", "19: 手机酷狗歌词下载次数=" + state + ",para=" + para);
        		break;
        	case 20:
        		DebugLog.logDebug("lwz", "20: 手机酷狗网络收藏获取次数=" + state + ",para=" + para + ",condition=" + data.getCondition());
        		// Type 20 also sets the inherited mUseCscc flag; because of the early return
        		// above, this constructor sets it only when debug logging is enabled.
        		mUseCscc = true;
        		break;
        	case 21:
        		DebugLog.logDebug("lwz", "21: 手机酷狗头像下载次数=" + state + ",para=" + para);
        		break;
        	case 23:
        		DebugLog.logDebug("lwz", "23: 手机酷狗电台=" + state + ",para=" + para + ",condition=" + data.getCondition());
        		break;
        	case 24:
        		DebugLog.logDebug("lwz", "24: 手机酷狗播放缓冲次数=" + state + ",para=" + para);
        		break;
        	case 40:
        		DebugLog.logDebug("lwz", "40: 超高音质下载次数=" + state + ",para=" + para + ",error=" + error);
        		break;
        	case 41:
        		DebugLog.logDebug("lwz", "41: MV播放=" + state + ",para=" + para + ",error=" + error);
        		break;
        	case 42:
        		DebugLog.logDebug("lwz", "42: MV完整播放=" + state);
        		break;
        	case 45:
        		DebugLog.logDebug("lwz", "45: 大头像下载次数=" + state + ",para=" + para);
        		break;
        	case 46:
        		DebugLog.logDebug("lwz", "46: 小头像下载次数=" + state + ",para=" + para);
        		break;
        	case 47:
        		DebugLog.logDebug("lwz", "47: 离线下载=" + state);
        		break;
        	case 50:
        		DebugLog.logDebug("lwz", "50: 音乐空间=" + state);
        		break;
        	case 51:
        		DebugLog.logDebug("lwz", "51: 音乐空间=" + state);
        		break;
        	case 52:
        		DebugLog.logDebug("lwz", "52: 音乐空间=" + state);
        		break;
        	case 53:
        		DebugLog.logDebug("lwz", "53: 音乐空间=" + state);
        		break;
        	case 54:
        		DebugLog.logDebug("lwz", "54: 音乐空间=" + state);
        		break;
        	case 55:
        		DebugLog.logDebug("lwz", "55: 音乐空间=" + state);
        		break;
        	case 56:
        		DebugLog.logDebug("lwz", "56: 音乐空间=" + state);
        		break;
        	case 57:
        		DebugLog.logDebug("lwz", "57: 音乐空间=" + state);
        		break;
        	case 58:
        		DebugLog.logDebug("lwz", "49: 音乐识别=" + state);
        		break;
        	case 10001:
        		DebugLog.logDebug("lwz", "10002: 下载/试听歌曲鉴权=" + state);
        		break;
        	case 10002:
        		DebugLog.logDebug("lwz", "10002: 充值酷币=" + state + ",Condition=" + data.getCondition());
        		break;
        	case 10003:
        		DebugLog.logDebug("lwz", "10003: 购买VIP=" + state + ",Condition=" + data.getCondition());
        		break;
        	case 10004:
        		DebugLog.logDebug("lwz", "10004: 酷币购买歌曲=" + state);
        		break;
        	case 10005:
        		DebugLog.logDebug("lwz", "10005: VIP 购买歌曲=" + state);
        		break;
        	case 10006:
        		DebugLog.logDebug("lwz", "10006: 购买音乐包=" + state + ",Condition=" + data.getCondition());
        		break;
        	case 10007:
        		DebugLog.logDebug("lwz", "10007: 购买VIP+音乐包" + state + ",Condition=" + data.getCondition());
        		break;
        	default:
        		break;
        }
	}

	@Override
	public void initParams() {
		// Base parameters come from the superclass first; the puts below add to or overwrite
		// entries in the same mParams map.
		super.initParams();
		
        NetworkRecord mData = getStatisticsData();
        
        int type = mData.getType();
        // File size is sent as Fs only for records with state 0 of types 18, 40, 41 and 302.
        if ((type == 18
            || type == 40
            || type == 41
            || type == 302) && mData.getState() == 0) {
            mParams.put("Fs", String.valueOf(mData.getFileSize()));
        }
        // Buffering records (type 24, state 0) add fields only when the net status is 2, so
        // Buffernum is always sent as "2"; the IP value goes out as Code and the domain as Hash.
        if(  type ==   24 && mData.getState() == 0) {
        	if((mData.getNetStatus() == 2)){
            mParams.put("Buffernum", String.valueOf(mData.getNetStatus()));
            mParams.put("Code", String.valueOf(mData.getIp()));
            mParams.put("Hash", String.valueOf(mData.getDomain()));
        	}
        }
        if(  type ==  23) {
            mParams.put("Condition", String.valueOf(mData.getCondition()));
        	}
        if(  type ==  16) {
            mParams.put("Info", String.valueOf(mData.getInfo()));
        	}
        // Purchase types 10002, 10003, 10006 and 10007 carry their condition value, in the same
        // way as type 23.
        if(  type ==  10002 ||
            type ==  10003 ||
            type ==  10006 ||
            type ==  10007) {
            mParams.put("Condition", String.valueOf(mData.getCondition()));
        	}
        
	}

	/**
	 * The server reply is not used.
	 */
	@Override
	public void doWithResult(byte result[]) {

	}

	@Override
	public void onFaile(String error) {
        DebugLog.logError("BLUE","onFailed called: " + error);
	}
	
    /**
     * Static, so every instance and every caller of the accessors sees the same two values;
     * nothing in this class sets them except the setters.
     */
    static long startTime = 0;

    static long endTime = 0;
    
    public static long getT1() {
        return startTime;
    }
    
    public static void setT1(long t1) {
        startTime = t1;
    }

    public static long getT2() {
        return endTime;
    }
    
    public static void setT2(long t2) {
        endTime = t2;
    }

	/**
	 * Per-type gate for sending. Most listed types follow the user's statistics switch alone. Play
	 * (16) and buffering (24, 43) use only EnvManager switches, while lyric and avatar types (19,
	 * 21, 45, 46, 60) need both the user switch and the EnvManager switch. Type 302 always sends
	 * and any type not listed never does.
	 */
	@Override
	protected boolean mightSend() {
        boolean result = false; 
        NetworkRecord mData = getStatisticsData();
        
        int type = mData.getType();
        switch(type) {

            case 14:
            case 15:
            case 17:
            case 18:
            case 20:
            case 23:
            case 40:
            case 41:
            case 42:
            case 47:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                result = UserSettings.isSendStatis();
                break;
            case 16:
                result = EnvManager.isPlaySendStatis();
                break;
            case 19:
                if(UserSettings.isSendStatis() && EnvManager.isSendLyricAvatarStatis()){
                    result = true;
                    DebugLog.logDebug("lwz", "歌词统计20%上传=============");
                }
                break;
            case 21:
                if(UserSettings.isSendStatis() && EnvManager.isSendLyricAvatarStatis()){
                    result = true;
                    DebugLog.logDebug("lwz", "头像统计20%上传=============");
                }
                break;
            case 24:
                if(EnvManager.isCacheSendStatis()){
                    result = true;
                   DebugLog.logDebug("111", ""+type+": 发送  缓冲统计="+mData.getState() +"，buffer="+mData.getNetStatus()+"，运营商="+mData.getIp()+"，hash="+mData.getDomain());
                }
                break;
            case 39:
                // The lyric-accuracy sample percentage comes from config and is forced into 0..100
                // by abs then min, e.g. -30 becomes 30 and 250 becomes 100, before
                // AppInfoUtils.isHitByPercent is asked whether this record falls in the sample.
                float accuracy_new = ConfigManager.getInstance().getFloat(
                        ConfigKeys.LYRIC_ACCURACY_STAT_PERCENT);
                accuracy_new = Math.min(Math.abs(accuracy_new), 100.0F);
                if (UserSettings.isSendStatis()
                        && AppInfoUtils.isHitByPercent(accuracy_new)) {
                    result = true;
                    DebugLog.logDebug("lwz", "歌词准确性统计20%上传==========state=" + mData.getState());
                }
                break;
            case 43:
                if(EnvManager.isCacheSendStatis()){
                    result = true;
                    DebugLog.logDebug("lwz", ""+type+": 发送新的缓冲统计=" +mData.getState() );
                }
                break;
            case 45:
            case 46:
            case 60:
                if(UserSettings.isSendStatis() && EnvManager.isSendLyricAvatarStatis())
                {
                    DebugLog.logDebug("lwz", "头像统计20%上传=============");
                	result=true;
               }
                else
                result=false;
            	break;
            case 302:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
	}

}
