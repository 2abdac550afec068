/*
 * Collects APM timing beans keyed per ApmDataEnum, decides by sampling whether a finished bean is
 * uploaded, and builds and sends the report entities. A process-wide singleton holds the bean map.
 * Its synchronized start, end, request and view methods look up or create the bean and forward to
 * the ApmBean timing calls, and those call back into sendBean when the bean is complete. Sampling
 * decisions are made once in the constructor from config and a single stored random value, with
 * per-type overrides parsed from a config string. Performance and network-quality reports bypass
 * the bean map, and performance work runs on a lazily started HandlerThread.
 */
package com.zaltatro.common.apm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum.KgApmBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.common.utils.UserDataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * APM上报数据统计，单例，各事件的bean按key存在Map中。
 * 各种事件还可增加附加参数。
 */
public class ApmStatisticsMgr implements ApmStatisticsApi {
	/** 管理所有apm事件的bean, key由ApmDataEnum生成, value=bean */
	private final HashMap<String, ApmDataEnum.KgApmBean> beanMap;
	/** 外部参数，会加入任何上传数据 */
	public HashMap<String, String> externalParams;
	/**
	 * Guards only the creation of the singleton.
	 */
	private static Object lock = new Object();
	private static volatile ApmStatisticsMgr instance;
	protected HandlerThread handlerThread;
	/**
	 * Static and filled by the constructor, then read by the static sendBean; keys are bean types
	 * as decimal strings.
	 */
	private static HashMap<String, Float> percents;//key=type,value=percent
	/**
	 * Drawn once and reused by every later roll, so decisions at different percents stay
	 * consistent: with 0.3, a 25 percent roll fails and a 50 percent roll passes.
	 */
	private static float randomValue = -1f;//-1表示尚未生成随机值
	private static boolean isPickedUp = false;
	private static boolean isPickedUpFxBig = false;
	private static boolean isPickedUpFxSmall = false;

	public static ApmStatisticsMgr getInstance(){
		// Double-checked locking; volatile ensures a second thread sees a fully constructed
		// instance.
		if (instance == null){
			synchronized (lock) {
				if (instance == null){
					instance = new ApmStatisticsMgr();
				}
			}
		}
		return instance;
	}

	protected ApmStatisticsMgr(){
		beanMap = new HashMap<String, ApmDataEnum.KgApmBean>();
		percents = new HashMap<String, Float>();
		//全局统计采样率设置
		float percent = ConfigManager.getInstance().getFloat(ConfigKeys.APM_SAMPLE_PERCENT);
		String strPercents = ConfigManager.getInstance().getString(ConfigKeys.APM_SPECIAL_SAMPLE_PERCENTS);
		parsePercents(percents, strPercents);
		// Negative or oversized config values are clamped, e.g. -30 becomes 30 and 250 becomes
		// 100.
		percent = Math.min(Math.abs(percent), 100);
		DebugLog.logError("vz-ApmStatisticsMgr", "picked percent : " +percent);
		isPickedUp = rollSample(percent);
		/*fx事件的采样比例
		小比例
		fx_apm_percent_small
		大比例
		fx_apm_percent_big
		*/
		float fxPercentsmall = getFxPercent("fx_apm_percent_small");
		float fxPercentbig = getFxPercent("fx_apm_percent_big");
		// A stored 0, which is also what getFxPercent returns when reading fails, falls back to 20
		// for the small group and 100 for the big group.
		if(fxPercentsmall == 0){
			fxPercentsmall = 20;
		}
		isPickedUpFxSmall = AppInfoUtils.isSampled(fxPercentsmall);
		// The small group sits inside the big group: a process picked for small is always picked
		// for big, otherwise big gets its own roll.
		if(isPickedUpFxSmall){
			isPickedUpFxBig = true;
		}else{
			if(fxPercentbig == 0){
				fxPercentbig = 100;
			}
			isPickedUpFxBig = AppInfoUtils.isSampled(fxPercentbig);
		}
		DebugLog.logError("vz-ApmStatisticsMgr", "isPickedUp : " +isPickedUp());
	}

	public static boolean isPickedUp() {
		// Test mode forces the global pick; the fx group flags are not affected by it.
		return AppInfoUtils.isTestMode() ? true : isPickedUp;
	}
	
	private static boolean shouldSample(float samplePercent) {
		return AppInfoUtils.isTestMode() ? true : rollSample(samplePercent);
	}
	
	private static boolean rollSample(float samplePercent) {
		// At 0 or below a roll never passes, at 100 or above it always passes, and in between it
		// compares randomValue with percent/100.
		if (samplePercent <= 0){
			return false;//0表示从不采集
		}else if (samplePercent >= 100){
			return true;//100表示都要采集
		}else{
			if (randomValue == -1){
				float randomNumber = new Random().nextFloat();
				randomValue = randomNumber;
			}
			if (DebugLog.isDebugEnabled()) {
				DebugLog.logInfo("vz-ApmStatisticsMgr", "isPickedUp APM_SAMPLE_RANDOM_VALUE@"+randomValue);
			}
			//随机值落在采样率内则采集
			if (randomValue < samplePercent/100){
				return true;
			}else{
				return false;
			}
		}
	}
	
	
	private static boolean canSendNetQuality(NetQualityEntity entity) {
		return entity.isSendable();
	}

	/**
	 * Creates and stores a bean through ApmDataEnum.createBean when none exists, and returns null
	 * only for an empty key, so calling end or addKeyValue before start still produces an
	 * unstarted bean.
	 */
	synchronized ApmDataEnum.KgApmBean getBean(ApmDataEnum apmDataEnum) {
		KgApmBean bean = null;
		String key = ApmDataEnum.getKey(apmDataEnum);
		if (!TextUtils.isEmpty(key)){
			bean = beanMap.get(key);
			if (bean == null){
				bean = ApmDataEnum.createBean(apmDataEnum, null);
			}
			beanMap.put(key, bean);
		}
		return bean;
	}

	/**
	 * Never creates a bean, so queries such as hasStarted or setReTry leave the map unchanged.
	 */
	synchronized ApmDataEnum.KgApmBean findBean(ApmDataEnum apmDataEnum) {
		KgApmBean bean = null;
		String key = ApmDataEnum.getKey(apmDataEnum);
		if (!TextUtils.isEmpty(key)){
			bean = beanMap.get(key);
		}
		return bean;
	}

	@Override
	public void recordStart(ApmDataEnum e, long time) {
		start(e, time);
	}

	@Override
	public void recordEnd(ApmDataEnum e, long time) {
		end(e, time);
	}

	@Override
	public void recordBegin(ApmDataEnum e, long time) {
		startRequest(e, time);
	}

	@Override
	public void recordFinish(ApmDataEnum e, long time) {
		endRequest(e, time);
	}

	/**
	 * Routed to endLoadViews, which measures display time from the operation start.
	 */
	@Override
	public void recordTimeout(ApmDataEnum e, long time) {
		endLoadViews(e, time);
	}

	@Override
	public void addParam(ApmDataEnum e, String paramkey, String paramValue) {
		addKeyValue(e, paramkey, paramValue);
	}

	@Override
	public void addBundle(ApmDataEnum e, Bundle bundle) {
		putExternalParams(e, bundle);
	}

	@Override
	public void setSuccess(ApmDataEnum e, boolean success) {
		setSuccessed(e, success);
	}

	@Override
	public void setFlag(int type, boolean state) {
		sendPerformance(type, state);
	}

	/**
	 * 开始计时
	 */
	public synchronized void start(ApmDataEnum apmDataEnum, long time){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			// Beans without autoSend are not reset, so params and state set on them before start
			// survive.
			if(bean.autoSend){//自动发送时， 可以直接重复使用同一个枚举了
				bean.reset();
			}
			bean.start(time);
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onStart failed");
		}
	}
	/**
	 * 结束计时
	 */
	public synchronized void end(ApmDataEnum apmDataEnum, long time){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			bean.end(time);
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onEnd failed");
		}
	}
	public synchronized void startRequest(ApmDataEnum apmDataEnum, long time){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			bean.startRequest(time);
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onStartRequest failed");
		}
	}
	public synchronized void endRequest(ApmDataEnum apmDataEnum, long time){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			bean.endRequest(time);
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onEndRequest failed");
		}
	}
	public synchronized void startLoadViews(ApmDataEnum apmDataEnum, long time){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			bean.startLoadViews(time);
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onStartRequest failed");
		}
	}
	public synchronized void endLoadViews(ApmDataEnum apmDataEnum, long time){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			// Uses the operation start as the display start; endViews below uses the
			// startLoadViews stamp instead.
			bean.endLoadViewsWithStart(time);
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onEndLoadViews failed");
		}
	}

	public synchronized void endViews(ApmDataEnum apmDataEnum, long time) {
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null) {
			bean.endLoadViews(time);
		} else {
			DebugLog.logError("vz-ApmStatisticsMgr", "onEndLoadViews failed");
		}
	}

	public boolean hasStarted(ApmDataEnum apmDataEnum){
		ApmDataEnum.KgApmBean bean = findBean(apmDataEnum);
		if (bean != null){
			return bean.hasStarted();
		}else{
			return false;
		}
	}

	public boolean hasRequested(ApmDataEnum apmDataEnum){
		KgApmBean bean = findBean(apmDataEnum);
		if (bean != null){
			return bean.hasRequestStarted();
		}else{
			return false;
		}
	}
	/** 不等待请求过程，不再需要delay时间 */
	public void disableDelay(ApmDataEnum apmDataEnum){
		// Clearing needRequest lets finish stop waiting for a request time and keeps "delay" out
		// of the report.
		KgApmBean bean = findBean(apmDataEnum);
		if (bean != null){
			bean.needRequest = false;
		}
	}

	/** 设置成功状态 */
	public synchronized void setSuccessed(ApmDataEnum apmDataEnum, boolean successed) {
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			bean.state = successed ? 1 : 0;
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "successed failed");
		}
	}
	
	/**
	 * Returns the bean's start timestamp, or -2 when no bean exists.
	 */
	public long getElapsed(ApmDataEnum apmDataEnum) {
		long elapsed = -2;
		ApmDataEnum.KgApmBean bean = findBean(apmDataEnum);
		if (bean != null){
			elapsed = bean.getStartTime();
		}
		return elapsed;
	}
	
	/**
	 * Manager-wide params are added to every APM report in sendBean after the bean's own, so they
	 * win on equal keys.
	 */
	public void putExternalParam(String key, String value){
		if (externalParams == null){
			externalParams = new HashMap<String, String>();
		}
		externalParams.put(key, value);
	}
	
	/**
	 * 在start的过程中可在哪添加附加说明
	 */
	public synchronized void addKeyValue(ApmDataEnum apmDataEnum, String key, String value){
		// An empty key or a null value is rejected before any bean is created.
		if (!TextUtils.isEmpty(key) && value != null){
			ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
			if (bean != null){
				if (bean.externalParams == null){
					bean.externalParams = new HashMap<String, String>();
				}
				bean.externalParams.put(key, value);
			}else{
				DebugLog.logError("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key "+key+",value "+value);
			}
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key "+key+",value "+value);
		}
	}
	
	/**
	 * 在start的过程中可在哪添加附加说明
	 */
	public synchronized void putExternalParams(ApmDataEnum apmDataEnum, Bundle b){
		if (b != null && b.size() > 0){
			ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
			if (bean != null){
				if (bean.externalParams == null){
					bean.externalParams = new HashMap<String, String>();
				}
				Set<String> keyset = b.keySet();
				for (String key : keyset) {
					// Values that Bundle.getString cannot return as a String come back null and
					// are skipped.
					String value = b.getString(key);
					if (value != null){
						bean.externalParams.put(key, value);
					}
					DebugLog.logInfo("vz-ApmStatisticsMgr", "onPutExternalParams key "+key+", value "+value);
				}
			}else{
				DebugLog.logError("vz-ApmStatisticsMgr", "onAddKeyValue failed");
			}
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "onPutExternalParams failed b "+b);
		}
	}
	/** 检查完整设置并自动设置结束，如果不检查也会设置结束，故不需要再调用end了。 */
	public synchronized void checkStaticOverAndSend(ApmDataEnum apmDataEnum){
		ApmDataEnum.KgApmBean bean = getBean(apmDataEnum);
		if (bean != null){
			bean.checkStaticOverAndSend();
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "checkStaticOverAndSend failed");
		}
	}
	
	public synchronized void removeBean(ApmDataEnum apmDataEnum){
		String key = ApmDataEnum.getKey(apmDataEnum);
		if (!TextUtils.isEmpty(key)){
			beanMap.remove(key);
		}
	}

	/**
	 * 打印所有bean
	 */
	public void dumpBeans(){
		String buff;
		Iterator<Map.Entry<String, KgApmBean>> entries = beanMap.entrySet().iterator();
		buff = "ApmStatisticsMgr: "+"\n";
		DebugLog.logInfo("vz-ApmStatisticsMgr", buff);
		while (entries.hasNext()) {
		    Map.Entry<String, KgApmBean> entry = entries.next();
		    String key = entry.getKey();
		    KgApmBean value = entry.getValue();
		    buff = key+" "+value+"\n";
			DebugLog.logInfo("vz-ApmStatisticsMgr", buff);
		}
	}

	//性能统计上报，使用全局采样率
	public void sendPerformance(final int type, final boolean belongToFront) {
		// The global sampling check comes first, so a process that is not sampled never starts the
		// handler thread.
		if (!isPickedUp()){
			return;
		}
		Looper looper = getLooper();
		if(looper == null) return;
		// A new Handler is made for each call, but all of them post to the one background looper,
		// so reports are built there in posting order.
		Handler handler = new Handler(looper);
		handler.post(new Runnable() {
			@Override
			public void run() {
				DebugLog.logInfo("vz-ApmStatisticsMgr", "*********performance begin************");
				HashMap<String, Object> params = ApmStatisticsMgr.buildPerformanceParams(KGCommonApplication.getAppContext(), type, belongToFront);
				DebugLog.logInfo("vz-ApmStatisticsMgr", "发送性能统计id:" + type + "-> " + params.toString());
				CsccEntity csccEntity = new CsccEntity(13, null, params, false, 1);
				StatisticsSender.sendEntity(csccEntity,false);
				DebugLog.logInfo("vz-ApmStatisticsMgr", "**********performance end***********");
			}
		});
	}

	/**
	 * 网络质量统计上报
	 */
	public void sendNetQuality(NetQualityEntity entity) {
		// Whether an entity may be sent is decided by the entity itself.
		if (canSendNetQuality(entity)) {
			DebugLog.logDebug("vz-ApmStatisticsMgr", "NetworkQualityStatistics params="+entity.getParams());
			CsccEntity csccEntity = new CsccEntity(14, null, entity.getParams(), false, 1);
			StatisticsSender.sendEntity(csccEntity,false);
		}
	}

	/**
	 * 标记为重试
	 * @param isReTry 重试时传true
	 */
	public void setReTry( final ApmDataEnum apmDataEnum, final boolean isReTry ){
		// Uses findBean, so marking a retry has no effect until the bean exists.
		ApmDataEnum.KgApmBean bean = findBean(apmDataEnum);
		if (bean != null){
			bean.setReTry( isReTry );
		}else{
			DebugLog.logError("vz-ApmStatisticsMgr", "setReTry failed");
		}
	}

	/** 真实的发送 过程 */
	static void sendBean(ApmBean apmBean) {
		DebugLog.logError("vz-ApmStatisticsMgr", "*********begin************");
		KgApmBean bean = (KgApmBean) apmBean;
		// Removed before sampling, so even a dropped bean leaves the map and the next getBean
		// creates a fresh one.
		getInstance().beanMap.remove(bean.getKey());
		//获取并使用可能改变类型的采样率
		if (percents.size() > 0){
			String type = String.valueOf(bean.type);
			// A per-type override from config replaces the bean's own pickupPercent.
			if (percents.containsKey(type)){
				bean.pickupPercent = percents.get(type);
				DebugLog.logError("vz-ApmStatisticsMgr", "send id@"+type+" in sample@"+bean.pickupPercent);
			}
		}
		//使用特殊采样率
		if (bean.pickupPercent >= 0){
			//特殊采样流程中，判断是否过采样率
			if (!shouldSample(bean.pickupPercent)){
				return;
			}
		}else{
			/*
	        fx事件按大小比例采样，
	        否则使用全局采样率配置进行
	        */
			DebugLog.logError("vz-ApmStatisticsMgr", "onPushApmStatic "+"-FX"+bean.getEventName()+
					"isPickedUpFxSmall"+isPickedUpFxSmall+"isPickedUpFxBig"+isPickedUpFxBig);
			if(bean.getEventName() != null){
				// Fx events use the fx groups: when bean.fx.isHighPriority() is true the small
				// group decides, otherwise the big group does.
				if (bean.getEventName().contains("APM_FX_")) {
					if(bean.fx.isHighPriority()) {//高优
						if (!isPickedUpFxSmall) {
							return;
						}
					}else{
						if (!isPickedUpFxBig) {
							return;
						}
					}
				}else {
					// Non-fx beans and beans with no event name fall back to the global pick.
					if (!isPickedUp()) {
						return;
					}
				}
			}else{
				if (!isPickedUp()) {
					return;
				}
			}
		}
		HashMap<String, Object> params = buildParams(KGCommonApplication.getAppContext(), bean);
		if (getInstance().externalParams != null) {
			// Manager-wide params are put last and override any bean or standard key of the same
			// name.
			params.putAll(getInstance().externalParams);
		}
		CsccEntity csccEntity = new CsccEntity(10, null, params, false, 1);
		DebugLog.logInfo("vz-ApmStatisticsMgr", "发送统计: " + bean.toString());
		StatisticsSender.sendEntity(csccEntity,false);
		DebugLog.logError("vz-ApmStatisticsMgr", "**********end***********");
	}

	/**
	 * 格式：id=v,id2=v2，解析到percents中并返回
	 */
	private HashMap<String, Float> parsePercents(HashMap<String, Float> percents, String srcPercentsStr){
		if (!TextUtils.isEmpty(srcPercentsStr)){
			// Spaces are stripped first, so "12=50, 13=abc,14" gives the map {12=50.0}; "13=abc"
			// fails parsing and "14" has no '='.
			srcPercentsStr = srcPercentsStr.replaceAll(" ", "");
			if (!TextUtils.isEmpty(srcPercentsStr)){
				HashMap<String, Float> ps = null;
				if (percents != null){
					ps = percents;
				}else{
					ps = new HashMap<String, Float>();
				}
				ps.clear();
				String[] items = srcPercentsStr.split(",");
				if (items != null){
					for (String item : items) {
						// At most 100 overrides are kept; later items are ignored.
						if (ps.size() >= 100){
							break;
						}
						if (item != null && item.length() > 0){
							if (!item.contains("=")){
								continue;
							}
							String[] data = item.split("=");
							// Items with more than one '=', such as "a=b=c", split into three
							// parts and are skipped.
							if (data != null && data.length == 2){
								try {
									String id = data[0];
									float sample = Float.parseFloat(data[1]);
									if (DebugLog.isDebugEnabled()) {
										DebugLog.logError("vz-ApmStatisticsMgr", "add special type's samples, id@"+id+" in sample@"+sample);
									}
									ps.put(id, sample);
								} catch (NumberFormatException e) {
									continue;
								}
							}
						}
					}
					if (DebugLog.isDebugEnabled()) {
						DebugLog.logInfo("vz-ApmStatisticsMgr", "special sample map size@"+ps.size());
					}
					// Reassigns only the local; a non-null map passed in has already been filled
					// in place, which is how the constructor's map is populated.
					percents = ps;
				}
			}
		}
		return percents;
	}

	/** 组装APM上报参数 */
	private static HashMap<String, Object> buildParams(Context context, KgApmBean bean) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String network = NetworkUtils.getNetworkTypeReportCode(context);
		params.put("net", network);
		String sdk = "" + AppInfoUtils.getSdkVersion();
		params.put("sdk", sdk);
		String sys = StringUtil.toSafeString(AppInfoUtils.getSysVersion());
		params.put("sys", sys);
		String ver = "" + AccountUtil.getVersionCode(context);
		params.put("ver", ver);
		params.put("os", ConfigManager.getInstance().getString(ConfigKeys.PLATFORM_ID));// 平台Id
		String mod = StringUtil.toSafeString(AppInfoUtils.getDeviceModel());
		params.put("mod", mod);
		String imei = AppInfoUtils.getImei(context);
		params.put("imei", imei);
		String uuid = SettingPrefs.getInstance().getAppUuid();
		params.put("uuid",uuid);
		params.put("uid", UserSettings.getCurrentUserId());
		// 设置VIP类型
		String vip_type;
		// VIP types 1 and 2 report as "1", 3 and 4 as "2", and any other value as "0".
		if (UserSettings.getVipType() == 1 || UserSettings.getVipType() == 2) {
			vip_type = "1";
		} else if (UserSettings.getVipType() == 3 || UserSettings.getVipType() == 4) {
			vip_type = "2";
		} else {
			vip_type = "0";// 其它为非绿钻
		}
		params.put("vip_type", vip_type);
		String cid = AppInfoUtils.getChannelId(context);
		params.put("channelid", cid);

		//增加上传open vip的m_type字段
		int mType = UserSettings.getOpenVipType();
		// When no open-VIP type is set, the current user's member type is used; m_type is left out
		// if both are 0.
		if (mType == 0) {
			UserData userData = UserDataUtil.getCurrentUserData();
			if (userData != null) {
				mType = userData.getMemberType();
			}
		}
		if (mType != 0) {
			params.put("m_type", String.valueOf(mType));
		}

		boolean isUnicomProxyOn = UnicomProxyManager.isUnicomProxyOn();
		params.put("moontype", isUnicomProxyOn?"1":"0");

		String key = new Encryption().md5("YOUR_APM_MD5_KEY");
		params.put("md5", key);
		String kgsign = new Encryption().encrypt("" + bean.type + bean.state + ver + params.get("key"));
		params.put("Kgsign", kgsign);
		params.put("type", String.valueOf(bean.type));
		params.put("state", String.valueOf(bean.state));
		// Durations still at -2 are left out, and load and delay are also left out unless the bean
		// requires that phase.
		if(ApmBean.isValidTime(bean.totalTime)){
			params.put("datetime", String.valueOf(bean.totalTime));
		}
		if (bean.needLoad && ApmBean.isValidTime(bean.loadTime)){
			params.put("loadtime", String.valueOf(bean.loadTime));
		}
		if (bean.needRequest && ApmBean.isValidTime(bean.requestTime)){
			params.put("delay", String.valueOf(bean.requestTime));
		}
		//内部附加参数
		if (bean.externalParams != null){
			params.putAll(bean.externalParams);
		}
		return params;
	}

	/** 组装性能统计参数 */
	@SuppressWarnings("deprecation")
	private static HashMap<String, Object> buildPerformanceParams(Context context, int id, boolean belongtoFront) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", id);
		params.put("uid", UserSettings.getCurrentUserId());
		params.put("os", ConfigManager.getInstance().getString(ConfigKeys.PLATFORM_ID));
		String ver = "" + AccountUtil.getVersionCode(context);
		params.put("ver", ver);
		String mod = StringUtil.toSafeString(AppInfoUtils.getDeviceModel());
		params.put("mod", mod);
		// Id 45001 reports useScene (2 in front, 1 otherwise) instead of winState and state_2.
		if(id != 45001) {
			int winState;
			// 应用前后台和是否亮屏，四种状态，(前台，屏幕亮，value=5; 前台，屏幕暗，value=6；后台，屏幕亮，value=7；后台，屏幕暗，value=8)
			if (AppInfoUtils.isAppForeground(context)) {
				if (AppInfoUtils.isScreenOn(context)) {
					winState = 5;
				} else {
					winState = 6;
				}
			} else {
				if (AppInfoUtils.isScreenOn(context)) {
					winState = 7;
				} else {
					winState = 8;
				}
			}
			params.put("winState", winState);
			params.put("state_2", belongtoFront ? 1 : 3);
		}else{
			params.put("useScene", belongtoFront ? 2 :1);
		}
		int forePid = SettingPrefs.getInstance().getPid();
		int backPid = SettingPrefs.getInstance().getPidBackprocess();
		int[] cpu = AppInfoUtils.getCpuUsage();
		params.put("p2CPU", cpu[0]);
		params.put("p3CPU", cpu[1]);
		params.put("p2workingSet", AppInfoUtils.getWorkingSetMemory(context, forePid));
		params.put("p3workingSet", AppInfoUtils.getWorkingSetMemory(context, backPid));
		params.put("memory", AppInfoUtils.getMemory(context));
		params.put("leaveMemory", AppInfoUtils.getLeaveMemory(context));
		return params;
	}

	public synchronized Looper getLooper() {
		// The thread is started once, with priority 10, and reused; HandlerThread.getLooper waits
		// until the looper is ready.
		if(this.handlerThread == null) {
			this.handlerThread = new HandlerThread(ApmStatisticsMgr.class.getName(), 10);
			this.handlerThread.start();
		}
		return this.handlerThread.getLooper();
	}

	/**
	 * 从fx_apm配置中读取采样比例
	 * @param domain 配置项名称
	 * @return 采样比例，读取失败返回0
	 */
	private float getFxPercent(String domain){
		float percent = 0;
		try{
			Context context = KGCommonApplication.getAppContext();
			KGCommonApplication.getAppContext();
			// Read from the private "fx_apm" preferences; a missing key or any exception leaves 0,
			// which the constructor treats as "use the default".
			percent =context.getSharedPreferences("fx_apm", 0).getFloat(domain, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return percent;
	}
}
