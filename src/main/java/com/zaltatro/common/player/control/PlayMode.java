/*
 * Lists the three play modes (single-track repeat, sequential and shuffle), each paired with a
 * resource id and a Chinese display label. The constructor stores both values, and the two getters
 * return them without change.
 */
package com.zaltatro.common.player.control;

import com.zaltatro.common.AppResources;

/****
 * 提供三种播放模式，分别是REPEAT_SINGLE（单曲循环），REPEAT_ALL(顺序播放)，RANDOM（随机播放）
 * 
 *
 */
public enum PlayMode {

	REPEAT_SINGLE(AppResources.IdRes.playmode_repeat_single,"单曲循环"),
	REPEAT_ALL(AppResources.IdRes.playmode_repeat_all,"顺序播放"),
	RANDOM(AppResources.IdRes.playmode_repeat_random,"随机播放");
	
    private int resId;
    private String description;
    
	 /****
     * 构造方法，初始化相关变量
     * @param resId
     * @param desc
     */
	PlayMode(int resId,String desc){
		this.resId=resId;
		this.description=desc;
	}
    
    /****
     * 获取播放模式描述
     * @return 
     */
	public String getDescription(){
		return description;
	}
    
	 /****
     * 获取播放模式对应的资源id
     * @return 
     */
    public int getResId(){
    	return resId;
    }
}
