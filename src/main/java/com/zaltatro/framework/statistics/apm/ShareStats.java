/*
 * Tracks one share operation as an APM record under the instance's event key. markStart opens it,
 * the setters attach channel, tab and picture parameters, and reportSuccess or reportFailure sets
 * the success flag and closes the record with recordEnd. reportFailure first records a timeout
 * through markEnd and then adds the failure code. registerWxCallback routes the result code of a
 * WX share back into these two report methods.
 */
package com.zaltatro.framework.statistics.apm;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zaltatro.android.wxapi.WXEntryActivity;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtil;

public class ShareStats {
    private final ApmDataEnum dataEnum;
    private final ApmReporter apm;

    public ShareStats(ApmDataEnum apmDataEnum) {
        this.dataEnum = apmDataEnum;
        apm = ApmReporter.getInstance();
    }

    public void markStart() {
        apm.recordStart(dataEnum, -2);
    }

    /**
     * 设置分享渠道 默认为0
     *
     * @param where 渠道：weixin 4，wxtimeline 5，qq 6，qzone 7，weibo 8，其它 0
     */
    public void setShareChannel(String where) {
        // A null channel adds no sap parameter at all, while any unlisted name, such as "sina", is
        // reported as 0.
        if (where != null) {
            switch (where) {
                case "weixin":
                    apm.addParam(dataEnum, "sap", String.valueOf(4));
                    break;
                case "wxtimeline":
                    apm.addParam(dataEnum, "sap", String.valueOf(5));
                    break;
                case "qq":
                    apm.addParam(dataEnum, "sap", String.valueOf(6));
                    break;
                case "qzone":
                    apm.addParam(dataEnum, "sap", String.valueOf(7));
                    break;
                case "weibo":
                    apm.addParam(dataEnum, "sap", String.valueOf(8));
                    break;
                default:
                    apm.addParam(dataEnum, "sap", String.valueOf(0));
                    break;
            }
        }
    }


    /**
     * 默认为超时
     */
    public void markEnd() {
        apm.recordTimeout(dataEnum, -2);
    }

    private void closeRecord() {
        apm.recordEnd(dataEnum, -2);
    }

    /**
     * 失败类型：nosong 11，songcan_not 12，other 13，userdrop 14，其它 0；为空时 13
     */
    public void reportFailure(String errorReason) {
        // The timeout mark comes first, so every failure also carries a timeout record before
        // recordEnd closes it.
        markEnd();
        // 13 is kept only for a null reason; a non-null reason overwrites it, and an unlisted one
        // like "wxapiChange" yields 0.
        int fs = 13;
        if (errorReason != null) {
            switch (errorReason) {
                case "nosong":
                    fs = 11;
                    break;
                case "songcan_not":
                    fs = 12;
                    break;
                case "other":
                    fs = 13;
                    break;
                case "userdrop":
                    fs = 14;
                    break;
                default:
                    fs = 0;
                    break;
            }
        }
        apm.addParam(dataEnum, "fs", String.valueOf(fs));
        apm.setSuccess(dataEnum, false);
        closeRecord();
    }

    /**
     * Only sets the flag and closes the record; unlike reportFailure, no timeout mark is made
     * here.
     */
    public void reportSuccess() {
        apm.setSuccess(dataEnum, true);
        closeRecord();
    }

    public void registerWxCallback() {
        WXEntryActivity.setShareResultListener(new WXEntryActivity.ShareResultListener() {
            @Override
            public void onShareResult(int respCode) {
                // ERR_OK shows a toast and reports success, a user cancel reports fs 14, and auth
                // denial reports fs 13. Every other code reports fs 0 through the unlisted reason
                // string.
                switch (respCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtil.showToast(KGCommonApplication.getAppContext(), "分享成功");
                        reportSuccess();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        reportFailure("userdrop");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        reportFailure("other");
                        break;
                    default:
                        reportFailure("wxapiChange");
                        break;
                }
            }
        });
    }

    /**
     * 设置分享来源，0 时按 23 上报
     */
    public void setTab(int tabCode) {
        // A tab code of 0 is reported as 23; other values, negatives included, pass through
        // unchanged.
        if (tabCode == 0) {
            tabCode = 23;
        }
        apm.addParam(dataEnum, "tab", String.valueOf(tabCode));
    }

    /**
     * 设置是否用默认图片
     */
    public void setDefaultPic(boolean isUseDefaultPic) {
        // 是否使用默认图
        // 是：10
        // 否：9
        apm.addParam(dataEnum, "fs", String.valueOf(isUseDefaultPic ? 10 : 9));
        // Written as 1 for the default picture and 2 otherwise, alongside the fs value of 10 or 9
        // above.
        apm.addParam(dataEnum, "state_2", String.valueOf(isUseDefaultPic ? 1 : 2));
    }

}
