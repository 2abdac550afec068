/*
 * Wraps an AMap location client built on the application context. requestLocation or startLocation
 * begins a fix, and the client's listener stops the client on each callback. A success becomes a
 * LocationInfo for the listener set through setListener, and a failure passes on the AMap error
 * code. With no listener set, results are dropped.
 */
package com.zaltatro.android.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

public class LocationHelper {
	
    private LocationCallbacks.LocationListener listener;

    public LocationHelper() {
        locationClient = new AMapLocationClient(KGCommonApplication.getAppContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
            	// Stopping on each callback means a start yields at most one delivered result,
            	// even with a repeating option.
            	locationClient.stopLocation();
                if (listener != null) {
                    int resultCode = aMapLocation.getErrorCode();
                    // Anything other than LOCATION_SUCCESS is reported as a failure carrying the
                    // raw code.
                    if (resultCode == AMapLocation.LOCATION_SUCCESS) {
                        LocationCallbacks.LocationInfo info = new LocationCallbacks.LocationInfo();
                        info.city = aMapLocation.getCity();
                        info.latitude = aMapLocation.getLatitude();
                        info.longitude = aMapLocation.getLongitude();
                        info.address = aMapLocation.getAddress();
                        DebugLog.logDebug("jdoe_location_fm", "info \uff1a "+info.city);
                        listener.onLocationSuccess(info, resultCode);
                    } else {
                        listener.onLocationFailed(resultCode);
                    }
                }
            }
        });
    }
    /**
     * Assigned in the constructor, so it exists before any start call.
     */
    private AMapLocationClient locationClient;
    public void requestLocation() {
    	startLocation(null);
    }

    /**
     * Read when the callback fires, so it may be set before or after a start.
     */
    public void setListener(LocationCallbacks.LocationListener listener) {
        this.listener = listener;
    }
    
    public void startLocation(AMapLocationClientOption option){
		// A caller option is used as given; null selects a single battery-saving fix that does not
		// kill the process.
		AMapLocationClientOption reset = option;
		if(reset == null){
			// 默认单次、省电模式定位
			reset = new AMapLocationClientOption();
			reset.setOnceLocation(true);
			reset.setInterval(1000L);
			reset.setKillProcess(false);
			reset.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		}
		locationClient.setLocationOption(reset);
		locationClient.startLocation();
	}
}
