/*
 * Leaner base share case over AbsSimpleShareCase: it stores the share data, copies caller options
 * into the inherited map and creates a ShareManager lazily. Both WeChat entry points feed an
 * abstract shareToWeixin, and activity results are passed on to the manager's engines.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;

import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.base.AbsSimpleShareCase;

import java.util.HashMap;

public abstract class BaseShareHandler<T> extends AbsSimpleShareCase {

    /**
     * The tag is taken from BaseShareController's class name, not this class's.
     */
    protected static String TAG = BaseShareController.class.getSimpleName();
    private ShareManager shareManager;
    protected T shareData;

    public BaseShareHandler(T sd, HashMap<String, Object> paramsMap) {
        shareData = sd;
        options = new HashMap<String, Object>();
        if (paramsMap != null) {
            options.putAll(paramsMap);
        }
    }

    protected ShareManager getShareManager() {
        if (shareManager == null) {
            // Created with the inherited activity on the first request.
            shareManager = new ShareManager(activity);
        }
        return shareManager;
    }
    
    @Override
    protected ShareModel getPlatformShareModel() {
        return shareManager.isShareEngineCreated() ? shareManager.getShareEngine().getShareModel() : null;
    }

    @Override
    public boolean shareToWeixinCircle(ShareItem item) {
        // Both WeChat entry points go to the single abstract method; true means a friend.
        return shareToWeixin(false);
    }

    @Override
    public boolean shareToWeixinFriend(ShareItem item) {
        return shareToWeixin(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getShareManager().onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 微信好友、朋友圈 平台的分享专用格式
     */
    protected abstract boolean shareToWeixin(boolean isFriend);
}
