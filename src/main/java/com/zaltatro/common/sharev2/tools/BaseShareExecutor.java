/*
 * Base executor that builds the share-target list, runs a tapped target on the activity's work
 * looper, and dispatches by the item's integer type to overridable per-target hooks. onItemClick
 * shows the progress dialog; handleShareItem then calls shouldSkipItem, the matching share method,
 * afterItemClick, and finishSafely when that method returned true. The dialog is dismissed
 * whenever handleShareItem returns true, which is every time except for a skipped item.
 * onPostCreate and onNewIntent pass intents to the subclass's ShareModel when one exists; the
 * other lifecycle callbacks are empty here.
 */
package com.zaltatro.common.sharev2.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareGridAdapter;
import com.zaltatro.common.share.model.ShareType;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义一些通用code在此
 */
public abstract class BaseShareExecutor extends ShareExecutor{
	
	private final static String TAG2 = BaseShareExecutor.class.getSimpleName();
	
	/**
	 * 列表适配器
	 */
	protected ShareGridAdapter shareAdapter;

	/**
	 * Chooses the sixth list entry: NORMAL_CONTACTS yields the contacts entry (type 7), any other
	 * value yields the other-platform entry (type 6).
	 */
	protected ShareType shareType = ShareType.NORMAL;
	

	public void onCreate( Bundle savedInstanceState ) {
		
	}

	@Override
	public void onPostCreate( Bundle savedInstanceState ) {
		// Without a ShareModel there is nothing to hand the intent to.
		if ( getShareModel() == null ) {
			return;
			
		}
		// Only a recreated activity (non-null saved state) re-delivers the launch intent to the
		// model; a first launch skips this.
		if ( savedInstanceState != null ) {
			getShareModel().handleIntent( activity.getIntent(), activity );
		}
		
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if ( getShareModel() == null ) {
			return;
			
		}
		getShareModel().handleIntent( intent, activity );
		
	}
	
	public void onResume() {
	}
	
	protected abstract ShareModel getShareModel();

	/**
	 * 初始化分享列表数据
	 */
	protected List<ShareItem> getShareItems() {
		
		// Six entries in list order; the int on each ShareItem is the type code handleShareItem
		// switches on, e.g. the first entry carries 1 and lands in shareToWeixinFriend.
		final List<ShareItem> items = new ArrayList<>(6);
		items.add(new ShareItem(
				AppResources.DrawableIds.comm_share_logo_weixin_selector,
				"微信好友",
				1));
		items.add(new ShareItem(
				AppResources.DrawableIds.comm_share_logo_friend_selector,
				"微信朋友圈",
				0));
		items.add(new ShareItem(
				AppResources.DrawableIds.comm_share_logo_weibo_selector,
				"新浪微博",
				5));
		items.add(new ShareItem(
				AppResources.DrawableIds.comm_share_logo_qq_selector,
				"QQ好友",
				3));
		items.add(new ShareItem(
				AppResources.DrawableIds.comm_share_logo_qzone_selector,
				"QQ空间",
				4));
		if (shareType == ShareType.NORMAL_CONTACTS) {
			items.add(new ShareItem(
					AppResources.DrawableIds.comm_share_logo_other_selector,
					"通讯录好友",
					7));
		}else {
			items.add(new ShareItem(
					AppResources.DrawableIds.comm_share_logo_other_selector,
					"其他平台",
					6));
		}

		return items;
	}
	
	protected void onItemClick(final int position) {
		// The item is read on the calling thread before the work is posted, so the worker uses the
		// item at that position at click time.
		final ShareItem item = (ShareItem) shareAdapter.getItem(position);
	
		// If handleShareItem returns false (a skipped item) this dialog is not dismissed here.
		activity.showProgressDialog();
	
		// A new Handler on the work looper plus one empty message runs handleShareItem off the
		// calling thread; the message content is ignored.
		new Handler(activity.getWorkLooper()) {
	
	
			public void handleMessage(android.os.Message msg) {
				final boolean flag = handleShareItem(item);
				if (flag) {
					activity.dismissProgressDialog();
				}
			}
		}.sendEmptyMessage(0);
		
	}

	/**
	 * Same worker path as onItemClick, but with no progress dialog shown and no lookup by
	 * position.
	 */
	protected void runShareItemAsync( final ShareItem item ) {
		new Handler(activity.getWorkLooper()) {
			
			
			public void handleMessage(android.os.Message msg) {
				boolean flag = handleShareItem(item);
				if (flag) {
					activity.dismissProgressDialog();
				}
			}
		}.sendEmptyMessage(0);
	}
	
	
	/**
	 * Time of the previous isDoubleClick call in ms since the epoch; 0 until the first call.
	 */
	private long lastClickTime = 0;
	
	public boolean isDoubleClick()
	{
		boolean isDoubleClick = false;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Updated on every call, accepted or not, so each call restarts the window: calls at 0,
		// 800 and 1700 ms after a first one give true, then true again, since 1700 - 800 = 900.
		lastClickTime = time;
		// A gap of up to 1000 ms, inclusive, counts as a double click.
		if ( timeD <= 1000 )
		{
			isDoubleClick = true;
		}
		return isDoubleClick;
	}
	
	
	protected boolean handleShareItem(final ShareItem item) {
	
		DebugLog.logInfo( TAG2, getClass().getSimpleName() + "onShareItemClick start->" + item.getType());
		boolean isFinishActivity = false;
		// A skipped item returns false before afterItemClick runs.
		if ( shouldSkipItem( item ) ) {
			return false;
		}
		
		// Type 2 has no case; any unmatched type leaves isFinishActivity false but still reaches
		// afterItemClick.
		switch ( item.getType() ) {
			// 微信朋友圈
			case 0: {
				isFinishActivity = shareToWeixinMoments( item );
				break;
			}
			// 微信好友
			case 1: {
				isFinishActivity = shareToWeixinFriend( item );
				break;
			}
			// QQ好友
			case 3: {
				isFinishActivity = shareToQQFriend( item );
				break;
			}
			// QQ空间
			case 4: {
				isFinishActivity = shareToQzone( item );
				break;
			}
			// 新浪微博
			case 5: {
				// The Weibo share is dropped if the activity's progress dialog was dismissed
				// within the last 1000 ms.
				if (!activity.isDismissedRecently())
					isFinishActivity = shareToSinaWeibo( item );
				break;
			}
			// 其他平台
			case 6: {
				// Runs only if more than 1000 ms passed since the previous isDoubleClick call.
				if (!isDoubleClick()) {
					isFinishActivity = shareToOtherPlatform( item );
				}
				break;
			}
			// 通讯录好友
			case 7: {
				isFinishActivity = shareToContacts( item );
				break;
			}
			case 8: {
				isFinishActivity = handleExtraShareItem(item);
				break;
			}
			
		}
		
		// Runs for every non-skipped item whatever the share method returned; its result is
		// ignored.
		afterItemClick(item);
		
		if (isFinishActivity) {
			// finishSafely posts the finish to the UI thread, since this code runs on the work
			// looper.
			finishSafely();
		}
	
		DebugLog.logInfo( TAG2, getClass().getSimpleName() + "onShareItemClick"+" end->" + item.getType());
		return true;
	}
	
	/**
	 * 是否跳过分享列表相应点击处理
	 * 
	 * @param item
	 * @return
	 */
	public boolean shouldSkipItem( final ShareItem item ){
		// Default: no item is skipped.
		return false;
	}

	public boolean afterItemClick( final ShareItem item ) {
		return true;
	
	}
	
	/**
	 * 微信好友
	 */
	public boolean shareToWeixinFriend( ShareItem item ) {
		// Default share hooks here return true, which finishes the activity after the share; the
		// Weibo, QQ, Qzone and extra hooks return false.
		return true;
	}

	/**
	 * 微信朋友圈
	 */
	public boolean shareToWeixinMoments( ShareItem item ) {
		return true;
	}

	/**
	 * 新浪微博
	 */
	public boolean shareToSinaWeibo( ShareItem item ) {
		return false;
	}
	
	/**
	 * QQ好友
	 * 
	 * @param item
	 * @return
	 */
	public boolean shareToQQFriend( ShareItem item ){
		return false;
	}
	
	/**
	 * QQZone
	 *@return
	 */
	public boolean shareToQzone( ShareItem item ){
		return false;
	}
	
	/**
	 * 第三方其他平台分享
	 * 
	 * @param item
	 */
	public boolean shareToOtherPlatform( ShareItem item ) {
		return true;
	}
	
	/**
	 * 通讯录好友
	 * 
	 * @param item
	 */
	public boolean shareToContacts( ShareItem item ){
		return true;
	}
	
	public boolean handleExtraShareItem( ShareItem item ){
		return false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public boolean shouldBlockFinish() {
		// false lets KGShareMainActivity.finish proceed.
		return false;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// false lets the activity fall back to its own key handling.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// This value replaces the activity's own onCreateOptionsMenu result.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		return false;
	}
	
}
