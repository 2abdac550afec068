/*
 * Queries the subscription server for a SIM number and turns the SubscriptionResult into a
 * UnicomUserInfo. It picks a user query when no access token is stored and isQuery is false, and a
 * subscribed-product query otherwise. It also writes shared state: the dialog type and access
 * token in ProxyPreferences, and UnicomProxyManager.unicomSimCache.
 */
package com.zaltatro.common.business.unicom.query;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.subscription.model.SubscriptionResult;
import com.zaltatro.common.business.subscription.request.SubedProductQuery;
import com.zaltatro.common.business.subscription.request.UserQuery;
import com.zaltatro.common.business.unicom.ProxyPreferences;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.business.unicom.entity.UnicomUserInfo;
import com.zaltatro.common.business.unicom.imsi.ProxyException;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.utils.DebugLog;

import java.text.ParseException;

public class SubscriptionQuery {

	public UnicomUserInfo query(String simNum,boolean isQuery) {

		// Only debug builds reject an empty number; release builds go on and send the query.
		if (DebugLog.isDebugEnabled() && TextUtils.isEmpty(simNum)) {
			throw new ProxyException("number is empty");
		}

		UnicomUserInfo userInfo = new UnicomUserInfo();

		SubscriptionResult usQueryResult = new SubscriptionResult();
		// The literal string "null" counts as a missing token. When isQuery is true, the product
		// query is used even without a token.
		if ((TextUtils.isEmpty(ProxyPreferences.getInstance().getAccessToken())
				|| ProxyPreferences.getInstance().getAccessToken().equals("null")) && !isQuery) {
			UserQuery qry = new UserQuery();
			usQueryResult = qry.queryUser(KGCommonApplication.getAppContext(), null, simNum);
		} else {
			SubedProductQuery qrySubedProduct = new SubedProductQuery();
			usQueryResult = qrySubedProduct.querySubedProducts(KGCommonApplication.getAppContext(),
					ProxyPreferences.getInstance().getAccessToken(), simNum);
		}
        userInfo.setDescription(usQueryResult.getDescription());
        userInfo.setResultCode(usQueryResult.getReturnCode());

		// Fields beyond description and result code are filled only when a return code is present.
		if (usQueryResult != null && usQueryResult.getReturnCode() != null) {
            userInfo.setDescription(usQueryResult.getDescription());
            userInfo.setResultCode(usQueryResult.getReturnCode());
            userInfo.setOld(usQueryResult.isCanTry());

			// A missing server object is caught here, so status keeps its default value.
			try {
                userInfo.setStatus(usQueryResult.getServer().getServerState());

			}catch (NullPointerException npe) {}

            // The dialog type in preferences is updated only when the server sends a non-empty pop
            // value.
            if (!TextUtils.isEmpty(usQueryResult.getPop())) {
                userInfo.setPop(usQueryResult.getPop());
                ProxyPreferences.getInstance().setShowDirectionalDialogType(userInfo.getPop());
            }

			// "000000" is the success code. Only then are subscription times, SIM match, phone
			// number and sync state set.
			if ("000000".equals(usQueryResult.getReturnCode())) {
				if (usQueryResult.getSubedProducts() != null) {
                    userInfo.setHasUser(true);
					try {
						// With no subTime, it is derived from the trial end minus the remaining
						// seconds. Example: tryEnd parses to 1000000000 ms and tryLeftTime is
						// 3600, giving 1000000000 - 3600000 = 996400000.
						if(!TextUtils.isEmpty(usQueryResult.getSubedProducts().getSubTime())){
                            userInfo.setSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getSubTime()));
						}else{
                            userInfo.setSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getTryEnd())
									- usQueryResult.getSubedProducts().getTryLeftTime() * 1000);
						}

						// unSubTime comes from unTryTime, or from tryEnd if that is empty. If both
						// are empty it is left unset.
						if (!TextUtils.isEmpty(usQueryResult.getSubedProducts().getUnTryTime())) {
                            userInfo.setUnSubTime(UnicomImsiUtils.parseTimeMillis(usQueryResult.getSubedProducts()
									.getUnTryTime()));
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
					// The match ignores case. An empty simno from the server always counts as a
					// different card.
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
			} else if("090307".equals(usQueryResult.getReturnCode()) || "40307".equals(usQueryResult.getReturnCode())){
                userInfo.setHasUser(false);
				ProxyPreferences.getInstance().setAccessToken("");
			}else{
                userInfo.setHasUser(false);
            }
			// Copies the server's SIM cache into the manager's static field, where other proxy
			// code can see it.
			if(usQueryResult.getServer()!=null){
                userInfo.setStatus(usQueryResult.getServer().getServerState());
				UnicomProxyManager.unicomSimCache = usQueryResult.getServer().getSimCache();
			}

		}
		return userInfo;
	}
}
