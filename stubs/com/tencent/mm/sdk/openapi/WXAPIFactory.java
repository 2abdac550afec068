/*
 * Stand-in for the WeChat SDK's factory and API (the real SDK talks to the WeChat app, which can't be
 * had here). It behaves as the SDK on a phone where WeChat is installed: it keeps every request and
 * response it is given (sent, answered), and answers a request as WeChat would, by starting the app's
 * own callback activity (PACKAGE.wxapi.WXEntryActivity, or WXPayEntryActivity for payments) with the
 * response, which handleIntent hands to the app's IWXAPIEventHandler. A message is answered as sent;
 * a payment as not paid. An intent with a transaction and no response is WeChat's request for a
 * message (GetMessageFromWX), which handleIntent hands to onReq.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

    public static final String EXTRA_TRANSACTION = "_wx_transaction";
    private static final String EXTRA_RESP_TYPE = "_wx_resp_type";
    private static final String EXTRA_ERR_CODE = "_wx_err_code";
    private static final String EXTRA_PREPAY_ID = "_wx_prepay_id";
    /** The version WeChat reports: one that can post to the timeline. */
    private static final int SUPPORTED_API = 0x21020001;

    /** The requests sent to WeChat, oldest first. */
    public static final List<BaseReq> sent = new ArrayList<BaseReq>();
    /** The responses the app gave to WeChat's requests, oldest first. */
    public static final List<BaseResp> answered = new ArrayList<BaseResp>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (sent) {
                    sent.add(req);
                }
                boolean payment = req.getType() == 5 || req.getType() == 12;
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName()
                        + (payment ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity")));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_RESP_TYPE, req.getType());
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                answer.putExtra(EXTRA_ERR_CODE, payment ? BaseResp.ErrCode.ERR_COMM : BaseResp.ErrCode.ERR_OK);
                if (req instanceof PayReq) {
                    answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                synchronized (answered) {
                    answered.add(resp);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION)) {
                    return false;
                }
                if (!intent.hasExtra(EXTRA_RESP_TYPE)) {
                    // WeChat asking the app for a message: its request is the intent's bundle
                    handler.onReq(new GetMessageFromWX.Req(intent.getExtras()));
                    return true;
                }
                int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
                BaseResp resp;
                if (type == 5 || type == 12) {
                    PayResp payResp = new PayResp(type);
                    payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                    resp = payResp;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
