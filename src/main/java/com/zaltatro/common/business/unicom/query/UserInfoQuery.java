/*
 * Queries the server for a SIM number using UserQuery alone and maps the result into a
 * UnicomUserInfo. Along the way it updates the dialog type in ProxyPreferences and
 * UnicomProxyManager.unicomSimCache. It differs from SubscriptionQuery in three ways: it never
 * uses the product query, it never clears the access token, and it sets subTime only when the
 * server sends one.
 */
package com.zaltatro.common.business.unicom.query;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.subscription.model.SubscriptionResult;
import com.zaltatro.common.business.subscription.request.UserQuery;
import com.zaltatro.common.business.unicom.ProxyPreferences;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.business.unicom.entity.UnicomUserInfo;
import com.zaltatro.common.business.unicom.imsi.ProxyException;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.utils.DebugLog;

import java.text.ParseException;

/**
 * 查询用户用户信息
 */
public class UserInfoQuery {
	public UnicomUserInfo query(String simNum, String callNum) {

		if (DebugLog.isDebugEnabled() && TextUtils.isEmpty(simNum)) {
			throw new ProxyException("number is empty");
		}

		String tt = simNum;

		UnicomUserInfo userInfo = new UnicomUserInfo();

		UserQuery qry = new UserQuery();

		SubscriptionResult usQueryResult = new SubscriptionResult();

		// An empty token is sent as null. A stored "null" string is sent as it is.
		if (TextUtils.isEmpty(ProxyPreferences.getInstance().getAccessToken())) {
			usQueryResult = qry.queryUser(KGCommonApplication.getAppContext(), null, tt);
		} else {
			usQueryResult = qry.queryUser(KGCommonApplication.getAppContext(), ProxyPreferences.getInstance().getAccessToken(), tt);
		}
		userInfo.setDescription(usQueryResult.getDescription());
		userInfo.setResultCode(usQueryResult.getReturnCode());

		if (usQueryResult != null && usQueryResult.getReturnCode() != null) {
			userInfo.setDescription(usQueryResult.getDescription());
			userInfo.setResultCode(usQueryResult.getReturnCode());

			// A missing server object is caught here, so status keeps its default value.
			try {
				userInfo.setStatus(usQueryResult.getServer().getServerState());

			}catch (NullPointerException npe) {}

            if (!TextUtils.isEmpty(usQueryResult.getPop())) {
                userInfo.setPop(usQueryResult.getPop());
                ProxyPreferences.getInstance().setShowDirectionalDialogType(userInfo.getPop());
            }
			// Only the success code "000000" fills subscription details, phone number and sync
			// state.
			if ("000000".equals(usQueryResult.getReturnCode())) {
				if (usQueryResult.getSubedProducts() != null) {
					userInfo.setHasUser(true);
					try {
						// No fallback calculation here: without a server subTime, subTime stays
						// unset.
						if(!TextUtils.isEmpty(usQueryResult.getSubedProducts().getSubTime())){
							userInfo.setSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getSubTime()));
						}

						// unSubTime uses the first non-empty value among unTryTime, unSubTime and
						// tryEnd, in that order.
						if (!TextUtils.isEmpty(usQueryResult.getSubedProducts().getUnTryTime())) {
							userInfo.setUnSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getUnTryTime()));

						} else if (!TextUtils.isEmpty(usQueryResult.getSubedProducts().getUnSubTime())) {

							userInfo.setUnSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getUnSubTime()));
						} else if (!TextUtils.isEmpty(usQueryResult.getSubedProducts().getTryEnd())) {
							userInfo.setUnSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getTryEnd()));
						}

					} catch (ParseException e) {
						// A parse failure skips the remaining time fields, but the SIM match and
						// product fields below are still set.
						e.printStackTrace();
					}
					String jsonSimno = usQueryResult.getSimno();
					DebugLog.logDebug("simdebug", " json simno = " + jsonSimno + "  sim = " + UnicomImsiUtils.getImsi());
					// The match ignores case. An empty simno counts as a different card.
					if (!TextUtils.isEmpty(jsonSimno)
							&& jsonSimno.equalsIgnoreCase(ProxyPreferences.getInstance()
									.getCurrentAvailableSim())) {
						userInfo.setSameSimcard(true);
					} else
						userInfo.setSameSimcard(false);

					// Remaining trial time comes in seconds and is stored in milliseconds.
					userInfo.setLeftTime(usQueryResult.getSubedProducts().getTryLeftTime() * 1000);
					userInfo.setProductId(usQueryResult.getSubedProducts().getProductId());
				} else {
					userInfo.setHasUser(false);
				}
				userInfo.setPhoneNumber(usQueryResult.getCallNumber());

				userInfo.setSync(false);
			} else{
				// Every non-success code, token errors included, only marks the user as absent.
				// The stored token is left untouched.
				userInfo.setHasUser(false);
			}

			// Copies the server's SIM cache into the manager's static field, shared with the rest
			// of the proxy code.
			if(usQueryResult.getServer()!=null){
				userInfo.setStatus(usQueryResult.getServer().getServerState());
				UnicomProxyManager.unicomSimCache = usQueryResult.getServer().getSimCache();
			}
		}

		return userInfo;
	}
}
