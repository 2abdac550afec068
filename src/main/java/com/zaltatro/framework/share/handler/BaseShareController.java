/*
 * Base share case holding one piece of share data, a copied option map and a lazily created
 * ShareManager that owns the platform senders. The constructor copies the caller's options and
 * reads the lyric flag. initDialog builds the inherited dialog and then adds a lyric option when
 * that flag is set. Subclasses override the per-platform methods to send shareData through the
 * engines returned here, then call super for the return value. getShareItems swaps in a fixed item
 * list unless AudioIdentifySwitch reports disabled.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.wxapi.WeChatShareHelper;
import com.zaltatro.common.dialog8.BottomDialogListener;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.base.AbsShareCase;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.action.ShareController;
import com.zaltatro.framework.share.action.ShareController2;
import com.zaltatro.framework.share.action.ShareSender;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseShareController<T> extends AbsShareCase {

	protected static String TAG = BaseShareController.class.getSimpleName();
	private ShareManager shareManager;
	protected T shareData;
	protected boolean hasLyricButton = false; //需不要分享歌词

	public BaseShareController(T sd) {
		this(sd, null);
	}

	public BaseShareController(T sd, HashMap<String, Object> paramsMap) {
		shareData = sd;
		// options is inherited. The caller's entries are copied into a new map, so later changes
		// to paramsMap do not reach this object.
		options = new HashMap<String, Object>();
		if (paramsMap != null) {
			options.putAll(paramsMap);
		}
		// The lyric flag is read once here; changing options later does not add the button.
		hasLyricButton=getOption("has_lyric_btn", Boolean.class);
	}

	protected ShareManager getShareManager() {
		// Created on first use with the inherited activity, so the activity must be set before any
		// engine or the handler is requested.
		if (shareManager == null) {
			shareManager = new ShareManager(activity);
		}
		return shareManager;
	}

	protected Handler getShareHandler() {
		return getShareManager().handler;
	}

	@Override
	protected ShareModel getPlatformShareModel() {
		// Unlike getShareManager, this never creates the manager and returns null until a
		// ShareSender exists.
		return shareManager != null && shareManager.isShareEngineCreated()
				? shareManager.getShareEngine().getShareModel() : null;
	}

	protected String title="";

    public void setTitle(String title){
        this.title=title;
    }

	@Override
	protected String getDialogTitle() {
		// An empty or null title falls back to the inherited dialog title.
		return (TextUtils.isEmpty(title))?super.getDialogTitle():title;
	}
	
	 @Override
     protected void initDialog() {
         // super builds the dialog first, so getDialog returns it when the lyric option is
         // appended.
         super.initDialog();
         addLyricButton(getDialog());
     }
	
	@Override
	protected List<ShareItem> getShareItems() {
		if (AudioIdentifySwitch.isDisabled()) {
			return super.getShareItems();
		} else {
			// Five items with types 1, 0, 3, 4 and 6; the subclasses that pick content in
			// onShareStart switch on these same type values.
			List<ShareItem> ys = new ArrayList<ShareItem>(6);
			ys.add(new ShareItem(R.drawable.comm_share_logo_weixin_selector, "微信好友", 1));
			ys.add(new ShareItem(R.drawable.comm_share_logo_friend_selector, "微信朋友圈", 0));
			ys.add(new ShareItem(R.drawable.comm_share_logo_qq_selector, "QQ好友", 3));
			ys.add(new ShareItem(R.drawable.comm_share_logo_qzone_selector, "QQ空间", 4));
			ys.add(new ShareItem(R.drawable.comm_share_logo_other_selector, "其他平台", 6));
			return ys;
		}
	}

	//-----------------------------分享歌词----------------------------------
	/**
	 * 添加分享歌词按钮
	 */
	protected void addLyricButton(BottomDialog bd) {
		// Selecting the added option broadcasts the lyric-share action, records a trace event and
		// finishes the activity; cancelling does nothing.
		if (hasLyricButton&& bd!=null) {
			bd.addOption("分享歌词");
			bd.setListener(new BottomDialogListener() {
				@Override
				public void onOptionClick(OptionRow op) {
					BroadcastHelper.sendBroadcast2(new Intent("android.intent.action.start.share.lyric"));
					BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.SHARE_LYRIC_CLICK));
					activity.finish();
				}

				@Override
				public void onNegativeClick() {
				}
			});
		}
	}
	//------------------------------微信------------------------------------
	/**
	 * 微信好友、朋友圈 平台的分享专用格式
	 */
	protected boolean shareToWeixin(boolean isFriend) {
		// The base sends nothing and reports true; subclasses send first and then return this
		// result.
		return true;
	}

	@Override
	public boolean shareToWeixinCircle(ShareItem item) {
		return shareToWeixin(false);
	}

	@Override
	public boolean shareToWeixinFriend(ShareItem item) {
		return shareToWeixin(true);
	}

	//----------------------------------------------------------------------

	public WeChatShareHelper getWxApi() {
		// Each engine getter delegates to ShareManager, which creates that engine once and reuses
		// it.
		return getShareManager().getWxApi();
	}

	public ShareSender getShareEngine() {
		return getShareManager().getShareEngine();
	}

	public ShareController getSecondaryEngine() {
		return getShareManager().getSecondaryEngine();
	}

	protected ShareController2 getTertiaryEngine() {
		return getShareManager().getTertiaryEngine();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Creates the manager if needed; the manager forwards only to engines it has already
		// built.
		getShareManager().onActivityResult(requestCode, resultCode, data);
	}
}
