/*
 * Queries user info for a SIM number by passing it to SubscriptionQuery with isQuery set to false.
 * That means a user query when no access token is stored, and a subscribed-product query
 * otherwise.
 */
package com.zaltatro.common.business.unicom.query;

import android.text.TextUtils;

import com.zaltatro.common.business.unicom.entity.UnicomUserInfo;
import com.zaltatro.common.business.unicom.imsi.ProxyException;
import com.zaltatro.common.utils.DebugLog;

/**
 * 查询用户信息
 */
public class UnicomQuery {
	public UnicomUserInfo query(String simNum) throws Exception {
		if (DebugLog.isDebugEnabled() && TextUtils.isEmpty(simNum)) {
			throw new ProxyException("number is empty");
		}

        // This instance is replaced by the result of SubscriptionQuery.query.
        UnicomUserInfo userInfo = new UnicomUserInfo();
		SubscriptionQuery sub = new SubscriptionQuery();
		userInfo = sub.query(simNum,false);
        return userInfo;
	}
}
