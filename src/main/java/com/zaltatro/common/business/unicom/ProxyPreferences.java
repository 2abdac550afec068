/*
 * Keeps the unicom proxy state in one shared preference store named "proxy_preferences". It holds
 * the proxy status, SIM and phone identifiers, the access token, the last network type and the
 * byte baseline. It also holds the daily, monthly and total traffic counters, which
 * TrafficStatistics.recordTraffic writes in one batch under the keys read here. Getters return 0,
 * an empty string or false when a key has never been written.
 */
package com.zaltatro.common.business.unicom;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.preferences.PreferenceStore;

public class ProxyPreferences extends PreferenceStore{

    private static ProxyPreferences instance;

    private ProxyPreferences(String storeName) {
        super(storeName);
    }

    /**
     * Lazily created under the class lock, so every caller shares one store.
     */
    public static synchronized ProxyPreferences getInstance(){
        if(instance == null){

            String targetDir = "proxy_preferences";
            instance = new ProxyPreferences(targetDir);
        }
        return instance;
    }

    public void setSubStatus(int subStatus){
        putInt("sub_status", subStatus);
    }


    /**
     * Writes UserSettings and this store together so the two copies stay equal.
     */
    public void setProxyStatus(int proxyStatus){
        UserSettings.setStatus1(proxyStatus);
        putInt("proxy_status", proxyStatus);
    }


    /**
     * A stored 0 is treated as unset, and the value from UserSettings is used instead. If that
     * value is nonzero it is copied in. Example: store 0, UserSettings 1, so 1 is stored and
     * returned, and later calls read 1 directly. With both at 0 it returns 0.
     */
    public int getProxyStatus(){
        if(getInt("proxy_status", 0) == 0){
            if(UserSettings.getStatus1() != 0){
                setProxyStatus(UserSettings.getStatus1());
            }
            return UserSettings.getStatus1();
        }else{
            return getInt("proxy_status", 0);
        }
    }

    public void setCurrentAvailableSim(String setCurrentAvailableSim){
        putString("current_available_sim", setCurrentAvailableSim);
    }

    public String getCurrentAvailableSim(){
        return getString("current_available_sim", "");
    }

    public void setCurrentAvailablePhone(String phoneNumber){
        putString("current_available_phone", phoneNumber);
    }

    public String getCurrentAvailablePhone(){
        return getString("current_available_phone", "");
    }

    /**
     * Daily counter, reset when the day changes. No setter exists here; it is written by
     * TrafficStatistics.recordTraffic.
     */
    public long getCurrentCumulativeTraffic(){
        return getLong("current_cumulative_traffic", 0L);
    }

    /**
     * Until a total has been written, the monthly count serves as the total. Example: month 300
     * with no total key gives 300.
     */
    public long getTotalCumulativeTraffic(){
        long monthTraffic = getLong("month_cumulative_traffic", 0L);
        long totalTraffic = getLong("total_cumulative_traffic", monthTraffic);

        return totalTraffic;
    }

    /**
     * Millisecond time of the last daily reset, or 0 before the first one.
     */
    public long getCurrentTime(){
        return getLong("curren_time", 0L);
    }

    public long getMonthCumulativeTraffic(){
        return getLong("month_cumulative_traffic", 0L);
    }

    /**
     * Millisecond time of the last monthly reset, or 0 before the first one.
     */
    public long getMonthTime(){
        return getLong("month_time", 0L);
    }

    /**
     * The default 0 differs from the receiver's mobile value 2, so the first connected event
     * credits nothing.
     */
    public int getNetworkType(){
        return getInt("network_type", 0);
    }

    public void setNetworkType(int netWorkType){
         putInt("network_type", netWorkType);
    }

    /**
     * Byte count saved at the last connected event, used as the base for the next delta.
     */
    public long getTempTraffic(){
        return getLong("temp_traffic", 0L);
    }

    public void setTempTraffic(long trafficData){
         putLong("temp_traffic", trafficData);
    }

    public void setAccessToken(String accessToken){
        putString("access_token", accessToken);
    }

    public String getAccessToken(){
        return getString("access_token", "");
    }


    public void setCurrentStandradSim(String currentStandradSim){
        putString("current_standrad_sim", currentStandradSim);
    }

    public String getCurrentStandradSim(){
        return getString("current_standrad_sim", "");
    }

    public void setCurrentStandradProxyStatus(boolean isOpen){
        putBoolean("current_standrad_proxy_status", isOpen);
    }

    public boolean isCurrentStandradProxyStatus(){
       return getBoolean("current_standrad_proxy_status", false);
    }

    public void setShowDirectionalDialogType(String type){
        putString("show_directional_dialog_type", type);
    }
}
