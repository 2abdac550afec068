/*
 * Lazily creates and caches the share engines for one share activity and routes their results.
 * Each getter builds its engine on the first call and returns the same instance afterwards.
 * ShareSender is also given the handler, which turns result codes into toasts and finishing the
 * activity. onActivityResult passes results on only to engines already built, so an engine that
 * was never requested never sees them.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.wxapi.WeChatShareHelper;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.share.action.ShareCallbackHelper;
import com.zaltatro.framework.share.action.ShareController;
import com.zaltatro.framework.share.action.ShareController2;
import com.zaltatro.common.share.model.ShareListener;
import com.zaltatro.framework.share.action.ShareSender;
import com.zaltatro.framework.share.util.ShareLinkFetcher.ShareLink;
import com.zaltatro.shiqu.R;

public class ShareManager<T> {
    
    protected WeChatShareHelper wxApi = null;
    protected ShareSender shareEngine = null;
    protected ShareController secondaryEngine = null;
    protected ShareController2 tertiaryEngine = null;
    protected ShareCallbackHelper shareCallback = null;
    protected ShareListener shareListener = null;
    
    private KGShareMainActivity activity;
    
    public ShareManager(KGShareMainActivity act) {
        this.activity = act;
    }
    
    public boolean isShareEngineCreated() {
        return shareEngine != null;
    }
    
    public WeChatShareHelper getWxApi(){
        if(wxApi == null){
            // The WeChat helper gets the application context; the other engines get the activity
            // itself.
            wxApi = new WeChatShareHelper(activity.getApplicationContext());
        }
        return wxApi;
    }
    
    public ShareSender getShareEngine() {
        if (shareEngine == null) {
            shareEngine = new ShareSender(activity);
            // The handler field is initialised when the manager is constructed, so it is non-null
            // here; results posted by ShareSender arrive on it.
            shareEngine.setResultHandler(handler);
        }
        return shareEngine;
    }
    
    public ShareController getSecondaryEngine() {
        if (secondaryEngine == null) {
            secondaryEngine = new ShareController(activity);
        }
        return secondaryEngine;
    }
    
    protected ShareController2 getTertiaryEngine() {
        if (tertiaryEngine == null) {
            tertiaryEngine = new ShareController2(activity);
        }
        return tertiaryEngine;
    }
    
    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread sends
     * them.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Codes 1 and 2 show a cannot-share toast and finish, and 3 only finishes. Code 4
            // shows a message and leaves the activity open, and 5 reports a link failure. Any
            // other code is ignored.
            case 1:
                ToastUtil.showToast(activity, R.string.share_song_cannot_share);
                activity.finish();
                break;
            case 2:
                ToastUtil.showToast(activity, R.string.share_list_cannot_share);
                activity.finish();
                break;
            case 3:
                activity.finish();
                break;
            case 4:
                ToastUtil.showMessage(activity, R.string.share_lyric_no_qzone);
                break;
            case 5:
                // 获取分享链接失败，按错误码提示
                ShareLink shareLink = (ShareLink) msg.obj;
                if (shareLink.errorCode == 2) {
                    ToastUtil.showMessage(activity, R.string.share_song_cannot_share);
                } else if (shareLink.errorCode == 1 || shareLink.errorCode == 3) {
                    ToastUtil.showMessage(activity, "网络问题请稍后再试");
                }
                activity.finish();
                break;
            default:
                break;
            }
        };
    };
    
    
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to ShareSender first, then ShareController2, then ShareController.
        if(shareEngine!=null){
            shareEngine.forwardActivityResult(requestCode, resultCode, data);
        }
        if (tertiaryEngine != null) {
            tertiaryEngine.onActivityResult(requestCode, resultCode, data);
        }
        if (secondaryEngine != null) {
            secondaryEngine.onActivityResult(requestCode, resultCode, data);
        }
    }
    
}
