package com.zaltatro.android.wxapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * A page that WXEntryActivity hands WeChat's requests and responses to.
 */
public interface WXEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
