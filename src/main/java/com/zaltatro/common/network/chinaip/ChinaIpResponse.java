/*
 * Parses the region-check reply: setContext decodes the bytes as UTF-8 JSON and sets a status, and
 * getResponseData copies that status into a ChinaIpResult. Status 0 means the reply's status was
 * "1"; then the service flag from info.flag is saved to UserSettings and CommonServiceUtil. In
 * that case the IP is also marked judged, the raw text is cached, and change events plus a local
 * broadcast are sent. Status 2 is any other status value, and status 1 a parse or content failure.
 */
package com.zaltatro.common.network.chinaip;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.msgcenter.sync.RefreshRequest;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChinaIpResponse implements ResponseHandler {

	private String responseText;

	private int status;

	@Override
	public void getResponseData(Object retObj) {
		ChinaIpResult result = (ChinaIpResult) retObj;
		fillResult(result);
	}

	@Override
	public void onHeaderException(int netType, String httpMessage, int stateCode, Header[] httpHeader) {

	}

	@Override
	public void onContentException(int netExcpType, String httpMessage, int stateCode,
								   byte[] content) {
		status = 1;
	}

	@Override
	public ResponseCheckRules.CheckRule getResponseType() {
		// Declares that the reply must pass the JSON check.
		return ResponseCheckRules.CheckRule.jsonRule;
	}

	@Override
	public void setContext(byte[] content) {
		try {
			responseText = new String(content, "utf-8");

			DebugLog.logInfo("CheckChinaIPProtocol",responseText);

			if(!TextUtils.isEmpty(responseText)){
				JSONObject jsonObj = new JSONObject(responseText);
				if (jsonObj.getString("status")==null) {
					status = 2;
				}else if("1".equalsIgnoreCase(jsonObj.getString("status"))){
					String flagValue = jsonObj.getJSONObject("info").getString("flag");
					// Only the exact string "1" allows the service; an empty or different flag
					// stores false.
					boolean canUse = !TextUtils.isEmpty(flagValue) && "1".equals(flagValue);
					UserSettings.setCanUseNetService(canUse);
					UserSettings.setIpJudged(true);
					CommonServiceUtil.setCheckIpFlag(canUse);
					status = 0;
					UserSettings.setChinaIpResponse(responseText);
					EventBus.getDefault().post(new NetworkChangeEvent());
					BroadcastHelper.sendBroadcast2(new Intent("local_broadcasr_action"));
					EventBus.getDefault().post(new RefreshRequest(true));
				}else{
					status = 2;
				}
			}
		} catch (Exception e1) {
			status = 1;
		}
	}

	public void fillResult(ChinaIpResult result) {
		// An empty or never-set response yields code 1 even when no failure was recorded, so
		// ChinaIpChecker falls back to the backup request.
		if(TextUtils.isEmpty(responseText)){
			result.setErrorCode(1);
		}else{
			result.setErrorCode(status);
		}
	}
}
