/*
 * Stand-in for the AMap location SDK's listener (com.amap.api.location), only the members the
 * program calls.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
