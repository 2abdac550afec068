/*
 * Singleton preference store named after the package plus "_preferences". It holds the
 * offline-mode flag and the count of offline songs that may be deleted. getInstance is
 * synchronized, so concurrent first calls build only one instance.
 */
package com.zaltatro.common.settings;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.PreferenceStore;

public class AppPrefs extends PreferenceStore {
    private static AppPrefs instance;
    
    protected AppPrefs(String name) {
        super(name);
    }


    public synchronized static AppPrefs getInstance() {
        if(instance==null){
        	// Needs the application context to be available on the first call.
        	Context context = KGCommonApplication.getAppContext();
            String pkgName = context.getPackageName();
            String preferenceName = pkgName + "_preferences";
            instance = new AppPrefs(preferenceName);
        }
        return instance;
    }
    
    /* 是否处于离线模式
     * @return true离线，false在线
     */
    public boolean isOfflineMode(){
    	return get("OFFLINE_MODE", false);
    }
	
	public void setOfflineMode(String key, boolean offline) {
		// Writes under the caller's key, so isOfflineMode sees the value only when that key is
		// "OFFLINE_MODE".
		put(key, offline);
	}

	public void setBoolean(String key, boolean value) {
		put(key, value);
	}

	/**
     * 获取离线可删除歌曲数
     */
    public int getOfflineDeleteNum(){
    	return get("offline_download_delete_num", 0);
    }
    /**
     * 保存离线可删除歌曲数
     */
    public void setOfflineDeleteNum(int num){
    	put("offline_download_delete_num", num);
    }

}
