/*
 * Declares the data holder and listener interface through which LocationHelper delivers a location
 * result or an error code.
 */
package com.zaltatro.android.location;

public abstract class LocationCallbacks {
  
    public static class LocationInfo {
        /**
    	 * 城市名称
    	 */
    	public String city;
        
        public double latitude, longitude;
        
        public String address;
    }
    
    public interface LocationListener {
        /**
         * 
         * @param info 位置数据
         */
        void onLocationSuccess(LocationInfo info, int code);

        /**
         * 
         * @param code 定位错误码
         */
        void onLocationFailed(int code);
    }
}
