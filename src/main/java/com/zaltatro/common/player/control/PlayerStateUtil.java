/*
 * Static pass-throughs to PlaybackServiceUtil; VolumeFader calls both to decide which volume to
 * set on each step.
 */
package com.zaltatro.common.player.control;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 
 * 播放状态工具类
 *
 */
public class PlayerStateUtil {

	/**
	 * 判断K歌录制是否结束
	 */
	public static boolean isRecordCompleted(){
		return PlaybackServiceUtil.isKGRecordCompletion();
	}
	
	/**
	 * 判断第二播放器是否在播放
	 */
	public static boolean isSecondaryPlaying(){
		return PlaybackServiceUtil.isSecondPlayerPlaying();
	}
}
