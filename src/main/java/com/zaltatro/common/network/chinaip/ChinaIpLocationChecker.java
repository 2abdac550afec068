/*
 * Gates requests on the region check. requestIpCheck remembers the package and then either asks
 * LocationHelper for a fix, whose callback runs the check later, or checks at once. checkNetwork
 * acts only for IpCheckablePackage requests or a positive source, and it queries ChinaIpChecker at
 * most once per second while the IP is not yet judged. It turns the outcome into a usable or
 * forbidden decision; for a blocked request with source 0 it broadcasts forbidden tips and throws
 * IllegalStateException. The query, the timestamp and the judged flag are handled under a lock on
 * RequestHelper.class.
 */
package com.zaltatro.common.network.chinaip;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.HttpStatusException;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocationHelper;

public class ChinaIpLocationChecker implements LocationHelper.LocationCallback {

    /**
     * While false, requestIpCheck asks for a location first; onLocationResult sets it back to
     * true.
     */
    private boolean locationReady = true;
    private String longitude = "";
    private String latitude = "";
    private static volatile ChinaIpLocationChecker instance = null;
    private static Object lock = new Object();

    private ChinaIpLocationChecker() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static ChinaIpLocationChecker getInstance() {
        if (instance == null) {
            synchronized (ChinaIpLocationChecker.class) {
                if (instance == null) {
                    instance = new ChinaIpLocationChecker();
                }
            }
        }
        return instance;
    }

    /**
     * System.nanoTime of the last successful query; 0 means no query has succeeded yet or a forced
     * check has reset it.
     */
    private long lastCheckTime;
    private RequestPackage requestPackage;

    /**
     * 请求位置和IP
     */
    public void requestIpCheck(RequestPackage requestPackage) throws Exception {
        // The most recent package passed is the one a location result checks.
        this.requestPackage = requestPackage;
        if (!locationReady) {
            DebugLog.logDebug("dev_check", "开始定位");
            LocationHelper.getInstance().requestLocation(this);
        } else {
            checkNetwork(false, 0, requestPackage);
            DebugLog.logDebug("dev_check", "已定位过，直接请求接口");
        }
    }

    /**
     * 检测网络是否正常
     */
    public void checkNetwork(boolean isFromLocation,int checkIpSource) {
        // Uses the package stored by the last requestIpCheck, which is how a location result
        // reaches the request it was waiting for.
        checkNetwork(isFromLocation, checkIpSource, this.requestPackage);
    }

    private void checkNetwork(boolean isFromLocation, int checkIpSource, RequestPackage requestPackage) {
        DebugLog.logInfo("dev_check_from", "来自定位结果的请求：" + isFromLocation);
        if (isChinaIpRequest(requestPackage) || checkIpSource>0) {
            int errorCode = 0; // 如果已经做过校验，直接从UserSettings取值
            /**
             * 屏蔽连续请求
             */
            boolean isAuthenticationError = false;
            long now = nowNanos();
            synchronized (RequestHelper.class) {
                // A positive source forces a fresh query by clearing the timestamp and the judged
                // flag.
                if(checkIpSource > 0){
                    lastCheckTime = 0;
                    UserSettings.setIpJudged(false);
                }
                boolean ipJudged =UserSettings.isIpJudged();
                /**
                 * 1.是否做过校验
                 * 2.校验时间是否在一个1秒以内
                 */
                if (!ipJudged
                        && (lastCheckTime == 0 || now > lastCheckTime + 1000000000L)) {
                    try {
                        errorCode = ChinaIpChecker.queryChinaIp(checkIpSource);
                    } catch (Exception e) {
                        // Any failure counts as code 1; an HttpStatusException of error type 2 is
                        // also recorded so it can pick the forbidden type.
                        errorCode = 1;
                        if (e instanceof HttpStatusException
                                && ((HttpStatusException) e).getErrorType() == 2) {
                            isAuthenticationError = true;
                        }
                    }
                    if (errorCode == 0) {
                        lastCheckTime = nowNanos();
                    }
                }
            }

            // 1 表示可用，其他值为屏蔽原因
            int canUseService;
            // Code 1 lets the request through, and code 0 uses the flag stored by the last
            // successful reply. Any other code reads the flag kept by CommonServiceUtil.
            if (errorCode == 1) {
                canUseService = 1;
            } else if (errorCode == 0) {
                canUseService = UserSettings.canUseNetService() ? 1 : 0; // 请求成功,取上次的返回值
            } else {
                canUseService = CommonServiceUtil.getCheckIpFlag(); // 取服务的返回值
            }

            // Only source 0 blocks and notifies; any other source just refreshes the stored
            // result.
            if (canUseService != 1 && checkIpSource == 0) {
                // An already judged IP sends type 1000 whatever the cause; an authentication
                // failure sends type 4.
                if(UserSettings.isIpJudged()){
                    notifyForbidden(1000, requestPackage);
                }else if (isAuthenticationError){
                    notifyForbidden(4, requestPackage);
                } else {
                    // Maps the flag to a forbidden type: -2 gives 6, -1 gives 5, 0 gives 3, and
                    // anything else leaves -1. With error code 2 the type gets 10 added, so a flag
                    // of 0 gives 13 and an unmatched flag gives 9.
                    int type = -1;
                    switch (canUseService) {
                        case -2:
                            type = 6;
                            break;
                        case -1:
                            type = 5;
                            break;
                        case 0:
                            type = 3;
                            break;
                    }
                    if (errorCode == 2) {
                        type += 10;
                    }
                    notifyForbidden(type, requestPackage);
                }
                // The exception reaches the caller of requestIpCheck or checkNetwork, stopping it
                // after the broadcast.
                throw new IllegalStateException("can not use example net service");
            }
        }
    }

    private boolean isChinaIpRequest( RequestPackage requestPackage ) {
        return requestPackage != null &&
            requestPackage instanceof NetworkRequestTypes.IpCheckablePackage;
    }

    /**
     * Every timestamp is read while holding the static lock object.
     */
    private static long nowNanos() {
        synchronized (lock) {
            return System.nanoTime();
        }
    }

    /**
     * Broadcasts only for an IpCheckablePackage that is not silent, passing the type and the
     * package's class name as extras.
     */
    private void notifyForbidden(int type,RequestPackage requestPackage){
        if (requestPackage != null && requestPackage instanceof NetworkRequestTypes.IpCheckablePackage) {
            NetworkRequestTypes.IpCheckablePackage check = (NetworkRequestTypes.IpCheckablePackage) requestPackage;
            if (!check.isSilent()) {
                Intent forbiddenIntent = new Intent("com.zaltatro.android.show_forbidden_tips");
                forbiddenIntent.putExtra("forbidden_type", type);
                forbiddenIntent.putExtra("request_name",requestPackage.getClass().getName());
                BroadcastHelper.sendBroadcast2(forbiddenIntent);
            }
        }
    }

    @Override
    public void onLocationResult(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            int errorCode = aMapLocation.getErrorCode();
            switch (errorCode) {
                case AMapLocation.LOCATION_SUCCESS:
                    longitude = String.valueOf(aMapLocation.getLongitude());
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    break;
                default:
                    longitude = "";
                    latitude = "";
                    break;
            }
            try {
                DebugLog.logDebug(
                    "dev_check",
                        aMapLocation.getErrorInfo() + "  经度 = " + longitude + "  纬度 = "
                            + latitude);
                locationReady = true;
                checkNetwork(true,0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
