/*
 * Runs the region check by collecting platform, version, IMSI, user and VIP data, network type and
 * a login flag into a parameter table. The table is signed and sent with ChinaIpRequest, and it is
 * retried once with BackupChinaIpRequest when the first attempt ends with a non-zero code.
 * ChinaIpResponse parses the reply and writes a code into a ChinaIpResult, which is returned.
 */
package com.zaltatro.common.network.chinaip;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.HttpStatusException;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.Hashtable;

public class ChinaIpChecker {

	private static final String SING_KEY = "YOUR_SIGN_KEY";

	public static int queryChinaIp(int checkIpSource) throws Exception {
		ChinaIpResult result = new ChinaIpResult();
		Context context = KGCommonApplication.getContext();
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		params.put("plat", AppInfoUtils.getPlatform(context));
		params.put("version", AppInfoUtils.getVersion(context));

		params.put("imsi", UnicomImsiUtils.getImsi());

		params.put("userid", UserSettings.getCurrentUserId());
		int vip10000 = UserSettings.getVipType();
		int vip10001 = UserSettings.getOpenVipType();
		// A stored value of 65530 is sent as -1; the open VIP type below gets the same treatment.
		if (vip10000 == 65530) {
			vip10000 = -1;
		}
		if (vip10001 == 65530) {
			vip10001 = -1;
		}
		params.put("vip_type", vip10000);
		params.put("music_type", vip10001);

		int netType = NetworkUtils.getNetworkTypeCode(KGCommonApplication.getContext());
		// Remaps the network type code: 2 becomes 1; 1, 3 and 4 become 2; every other value
		// becomes 0.
		if (netType == 2) {
			netType = 1;
		} else if (netType == 4
				|| netType == 3
				|| netType == 1) {
			netType = 2;
		} else {
			netType = 0;
		}
		params.put("net_type", netType);

		// Source 1 sends login=1; any other source sends 0.
		params.put("login",checkIpSource == 1 ? 1 : 0);

		DebugLog.logInfo("CheckChinaIPProtocol",params.toString());

		// Signing happens after logging, so the log shows the unsigned table; the current time is
		// passed to the signature.
		params = SecureSignShareUtils.signParams(params, SING_KEY,
				System.currentTimeMillis());

		// Clears the cached response before querying; ChinaIpResponse stores a fresh one only when
		// the reply status is "1".
		UserSettings.setChinaIpResponse("");
		String lastVisit = null;
		RequestHelper mHttpClient = RequestHelper.create();
		try {
			ChinaIpRequest req = new ChinaIpRequest();
			lastVisit = req.getUrl();
			req.setParams(params);
			ResponseHandler resp = new ChinaIpResponse();
			mHttpClient.request(req, resp);
			resp.getResponseData(result);
		} catch (Exception e) {
			// An HttpStatusException with error type 2 propagates to the caller. Any other failure
			// records the URL under CHECK_CHINA_IP_FAILED_URL and sets code 1, so the backup
			// request runs.
			if (e instanceof HttpStatusException
					&& ((HttpStatusException) e).getErrorType() == 2) {
				throw e;
			}

			ConfigManager.getInstance().put(ConfigKeys.CHECK_CHINA_IP_FAILED_URL,lastVisit);
			result.setErrorCode(1);
		}

		// Any non-zero code triggers the backup, which reuses the same signed parameters and
		// result object, so its code replaces the first one.
		if (result.getErrorCode() != 0) {
			try {
				BackupChinaIpRequest req = new BackupChinaIpRequest();

				lastVisit = req.getUrl();
				req.setParams(params);
				ResponseHandler resp = new ChinaIpResponse();
				mHttpClient.request(req, resp);
				resp.getResponseData(result);
			} catch (Exception e) {
				if (e instanceof HttpStatusException
						&& ((HttpStatusException) e).getErrorType() == 2) {
					throw e;
				}

				ConfigManager.getInstance().put(ConfigKeys.CHECK_CHINA_IP_FAILED_URL,lastVisit);
				result.setErrorCode(1);
			}
		}

		return result.getErrorCode();
	}

}
