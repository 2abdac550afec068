/*
 * Runs one high-accuracy AMap location request with address lookup and hands the result to a
 * callback. getInstance releases any previous helper and builds a new client on each call.
 * requestLocation stores the callback and starts the client. The first result notifies the
 * callback, caches a successful fix in MessagePrefs and releases the helper, so each helper serves
 * a single request.
 */
package com.zaltatro.common.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.fm.MessagePrefs;

public class LocationHelper implements AMapLocationListener {

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private Context context = KGCommonApplication.getAppContext();
    private LocationCallback listener;

    private static volatile LocationHelper sInstance = null;

    private LocationHelper() {
        locationClient = new AMapLocationClient(context);
        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once-only mode returns a single fix per start, which matches the release done after the
        // first callback.
        clientOption.setOnceLocation(true);
        clientOption.setNeedAddress(true);
        locationClient.setLocationListener(this);
    }

    /**
     * Not a cached singleton: every call tears down the current helper, which also drops its
     * pending callback.
     */
    public static LocationHelper getInstance() {
        if (null != sInstance) {
            sInstance.release();
        }
        sInstance = new LocationHelper();
        return sInstance;
    }

    public void requestLocation(final LocationCallback listener) {
        DebugLog.logDebug("dev2_loacation","start location");
        this.listener = listener;
        locationClient.setLocationOption(clientOption);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (null != listener) {
            listener.onLocationResult(aMapLocation);
        }
        // The callback also receives failures and null; only error code 0 is cached, with
        // coordinates narrowed to float.
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            MessagePrefs.getPrefs().saveFloat("latitude_gd", ((float) aMapLocation.getLatitude()));
            MessagePrefs.getPrefs().saveFloat("longitude_gd", (float) aMapLocation.getLongitude());
            MessagePrefs.getPrefs().saveString("adcode_gd", aMapLocation.getAdCode());
        }
        release();

    }

    public void release() {
        DebugLog.logDebug("dev2_location","location 销毁");
        listener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
        // Clears the static reference only when it still points here, so releasing an older helper
        // keeps a newer one.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public interface LocationCallback {
        void onLocationResult(AMapLocation aMapLocation);
    }


}
