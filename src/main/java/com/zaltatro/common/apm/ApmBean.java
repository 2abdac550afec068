/*
 * Records one timed operation as millisecond stamps and durations, where -2 means "not set", and
 * hands itself to ApmStatisticsMgr.sendBean once every required part is present. Callers call
 * start first. startRequest/endRequest fill the network duration, and startLoadViews with
 * endLoadViews, or endLoadViewsWithStart alone, fill the display duration. When autoSend is true,
 * each end-style call runs the private completeness check in finish, so whichever end arrives last
 * triggers the send. With autoSend false nothing is sent until checkStaticOverAndSend is called.
 */
package com.zaltatro.common.apm;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

/**
 * APM上报数据Bean
 */
public abstract class ApmBean {
	
	/** 操作类型 */
	public int type = -2;
	/** 用时  -2表示未赋值*/
	public long totalTime = -2;
	/** 加载时间 -2表示未赋值*/
	public long loadTime = -2;
	/** 网络时间-2表示未赋值 */
	public long requestTime = -2;
	/** 状态标记，1表示成功，0表示失败，默认是1成功*/
	public int state = 1;
	/** 是否需要请求，即调用onStartRequest开始请求(onEndRequest才表示请求结束)，false则不参与requestTime=-2的判断 */
	public boolean needRequest =false;
	/** 是否需要显示, 即调用onStartLoadViews开始显示(onEndLoadViews才表示显示结束)，false则不参与loadTime=-2的判断 */
	public boolean needLoad = false;
	/** 是否自动结束和直接上报。设置false后，需要手动调用checkStaticOverAndSend才会上报 */
	public boolean autoSend = true;
	/** 是否需要计算总时间，true表示最后总时间按照请求结束时间和显示结束时间的较大值减去onStart开始时间计算 */
	public boolean computeTotal = true;
	/** 普通操作的采样率, < 0表示使用默认的 */
	public float pickupPercent = -1;
	/** 外部参数 */
	public HashMap<String, String> externalParams;
	/** 操作开始时间，毫秒*/
	private long startTime = -2;
	/** 显示耗时开始时间, 毫秒 */
	private long startLoadTime = -2;
	/** 显示结束时间, 毫秒 */
	private long loadEndTime = -2;
	/** 网络耗时开始时间, 毫秒 */
	private long startRequestTime = -2;
	/**
	 * Used in logs and toString, and sendBean checks whether it contains "APM_FX_" to choose the
	 * fx sampling group.
	 */
	protected abstract String getEventName();

	/**
	 *  标记为重试，这样总时间、显示时间、网络时间设置为0
	 */
	private boolean reTry = false;

	/**
	 * 重置，时间变量置为-2，用于复用
	 */
	public void reset(){
		// Only timing stamps, state, per-bean params and the retry flag go back to defaults; type,
		// needRequest, needLoad, autoSend, computeTotal and pickupPercent are kept, so a reused
		// bean keeps its configuration.
		totalTime = -2;
		loadTime = -2;
		requestTime = -2;
		state = 1;
		externalParams = null;

		startTime = -2;
		startRequestTime = -2;
		startLoadTime = -2;
		loadEndTime = -2;
		reTry = false;
	}

	public void setReTry( boolean isReTry ){
		reTry = isReTry;
	}

	/** 开始，记录开始时间 */
	public void start(long currentTime){
		this.startTime = currentTime;
		DebugLog.logInfo("vz-ApmBean", type+" onStart currentTime"+currentTime+" "+this);
	}
	/** 结束，记录用时时间 */
	public void end(long currentTime){
		DebugLog.logInfo("vz-ApmBean", type+" onEnd currentTime"+currentTime);
		// end() sets totalTime only when computeTotal is false, e.g. start 1000 and end 1800 give
		// 800; with computeTotal true the call only logs an error, because finish derives the
		// total itself.
		if (startTime != -2 && !computeTotal){//-2表示未赋值
			totalTime = currentTime - startTime;
			if (autoSend) {
				finish(true);
			}
		}else{
			DebugLog.logError("vz-ApmBean", type+" onEnd failed because startime "+startTime+" which:"+getEventName());
		}
	}
	/** 开始显示，记录显示开始时间 */
	public void startLoadViews(long currentTime){
		DebugLog.logInfo("vz-ApmBean", type+" onStartLoadViews currentTime"+currentTime);
		// Display and request phases are accepted only after start; otherwise their start stamp
		// stays -2 and the matching end call is rejected too.
		if (startTime != -2){
			startLoadTime = currentTime;
		}else{
			DebugLog.logError("vz-ApmBean", type+" onStartLoadViews failed because startime "+startTime);
		}
	}
	/** 结束显示，记录显示计算时间 */
	public void endLoadViews(long currentTime){
		DebugLog.logInfo("vz-ApmBean", type+" onEndLoadViews currentTime"+currentTime);
		if (startLoadTime != -2){
			loadTime = currentTime - startLoadTime;
			// loadEndTime is kept for finish, which uses it as the display end when it computes
			// the total.
			loadEndTime = currentTime;
			if (autoSend) {
				finish(true);
			}
		}else{
			DebugLog.logError("vz-ApmBean", type+" onEndLoadViews failed because mStartLoadTime "+startLoadTime);
		}
	}
	/** 结束显示，直接按照传递时间减去开始时间来计算显示耗时 */
	public void endLoadViewsWithStart(long currentTime){
		DebugLog.logInfo("vz-ApmBean", type+" onEndLoadViews currentTime"+currentTime+" "+this);
		if (startTime != -2){
			// Measured from the operation start, not from startLoadViews: start 1000 and a call at
			// 1600 give loadTime 600 even if startLoadViews was never called.
			loadTime = currentTime - startTime;
			loadEndTime = currentTime;
			if (autoSend) {
				finish(true);
			}
		}else{
			DebugLog.logError("vz-ApmBean", type+" onEndLoadViews failed because startime "+startTime+" "+this);
		}
	}
	/** 开始请求数据，记录请求开始时间 */
	public void startRequest(long currentTime){
		DebugLog.logInfo("vz-ApmBean", type+" onStartRequest currentTime"+currentTime+" "+this);
		if (startTime != -2){
			startRequestTime = currentTime;
		}else{
			DebugLog.logError("vz-ApmBean", type+" onStartRequest failed because startime "+startTime+" "+this);
		}
	}
	/** 结束请求数据，记录请求计算时间 */
	public void endRequest(long currentTime){
		DebugLog.logInfo("vz-ApmBean", type+" onEndRequest currentTime"+currentTime);
		if (startRequestTime != -2){
			requestTime = currentTime - startRequestTime;
			// If another required part is still -2, the check fails with only a log line and the
			// bean stays as it is, so a later end call can complete it.
			if (autoSend) {
				finish(true);
			}
		}else{
			DebugLog.logError("vz-ApmBean", type+" onEndRequest failed because mStartRequestTime "+startRequestTime);
		}
	}
	
	/**
	 * 检查完整设置结束
	 * @param needCallback 需要回调说明
	 * @return true if checked success.
	 */
	private boolean finish(boolean needCallback){
		boolean isCheckSuccessed = false;
		//检查网络时间是否需要请求等
		if (needRequest && requestTime == -2){
			DebugLog.logDebug("vz-ApmBean", type+" onEnd --checkStaticOver--fail 1");
		}else if (needLoad && loadTime == -2){
			DebugLog.logDebug("vz-ApmBean", type+" onEnd --checkStaticOver--fail 2");
		}else if (!computeTotal && totalTime == -2){
			DebugLog.logDebug("vz-ApmBean", type+" onEnd --checkStaticOver--fail 3");
		}else{
			//重新计算总时间
			if (computeTotal){
				// Example: start 1000, a request started at 1100 taking 300 ends at 1400, display
				// ended at 1700, so totalTime = max(1400, 1700) - 1000 = 700.
				long totalTime1 = startRequestTime+requestTime;//请求结束时间
				long totalTime2 = loadTime != -2 ? loadEndTime : startTime+loadTime;//显示结束时间
				//上传总时间是请求结束和显示结束较大值 -start时间
				this.totalTime = Math.max(totalTime1, totalTime2) - startTime;
			}
			// Retry zeroes all three durations after the total is computed, so the report still
			// goes out but carries 0 times.
			if( reTry ){
				this.totalTime = 0;
				this.requestTime = 0;
				this.loadTime = 0;
			}
			// A true result means the bean was handed over; sendBean removes it from the manager's
			// map and may still drop it by sampling.
			ApmStatisticsMgr.sendBean(this);
			isCheckSuccessed = true;
		}
		return isCheckSuccessed;
	}
	
	/** 检查完整设置并自动设置结束，如果不检查也会设置结束，故不需要再调用end了 */
	public boolean checkStaticOverAndSend(){
		boolean isCheckSuccessed = true;
		// Beans with autoSend are refused here, so a bean is not sent by both the automatic and
		// the manual path.
		if (this.autoSend){
			DebugLog.logError("vz-ApmBean", "checkStaticOverAndSend failed because has setted autoSendStatic true");
			isCheckSuccessed = false;
		}else{
			isCheckSuccessed = finish(true);
		}
		return isCheckSuccessed;
	}
	
	/** 调试使用，返回开始时间 */
	public long getStartTime(){
		return startTime;
	}
	
	public boolean hasStarted(){
		return startTime != -2;
	}
	
	public boolean hasRequestStarted(){
		return startRequestTime != -2;
	}

	/**
	 * Static so report building can tell set durations from the -2 marker.
	 */
	public static boolean isValidTime(long time) {
		return time != -2;
	}
	
	@Override
	public String toString() {
		return getEventName()+"@"+this.hashCode()+
				" {type:"+type+" ["+totalTime+","+requestTime+","+loadTime+"] state "+state+
				", mExternalParams "+externalParams+";\t "+startTime+", "+startLoadTime+", "+startRequestTime+", mPickupPercent"+pickupPercent;
	}
}
