package com.zaltatro.common.sharev2.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.share.model.ShareModel;
import com.zaltatro.common.share.ui.ShareGridAdapter;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.tools.DialogShareExecutor;
import com.zaltatro.shiqu.R;

import java.util.HashMap;
import java.util.List;

/**
 * A share shown as a bottom dialog of platforms over KGShareMainActivity. The executor's platform
 * hooks reach the share cases under the names they override: shareToWeixinCircle, shareToWeibo,
 * shareToQq, shareToOther and shareToAppFriend, with onShareStart before each tap.
 */
public abstract class AbsShareCase extends DialogShareExecutor {

	/** The share's own settings, such as "has_lyric_btn". */
	protected HashMap<String, Object> options;

	/** The panel of platforms. */
	protected View view;

	public void show(Context context) {
		start(context);
	}

	public void showForResult(Context context, int requestCode) {
		startForResult(context, requestCode);
	}

	/**
	 * A missing option gives its type's default, as getExtra does (false for Boolean).
	 */
	public <P> P getOption(String key, Class<P> type) {
		extras = options;
		return getExtra(key, type);
	}

	protected abstract ShareModel getPlatformShareModel();

	@Override
	protected ShareModel getShareModel() {
		return getPlatformShareModel();
	}

	@Override
	protected BottomDialog createDialog() {
		BottomDialog bottomDialog = new BottomDialog(activity);
		bottomDialog.setOnDismissListener(this);
		return bottomDialog;
	}

	@Override
	protected void onDialogCreated() {
		initDialog();
	}

	protected void initDialog() {
		view = createPanel();
		dialog.setTitle(getDialogTitle());
		dialog.addBodyView(view);
	}

	/** A grid of buildShareItems(); a tap goes to the executor's onItemClick. */
	protected View createPanel() {
		GridView grid = new GridView(activity);
		grid.setNumColumns(4);
		shareAdapter = new ShareGridAdapter(activity, buildShareItems(), new ShareGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				AbsShareCase.this.onItemClick(position);
			}
		});
		grid.setAdapter(shareAdapter);
		return grid;
	}

	protected String getDialogTitle() {
		return activity.getString(R.string.title_share_to);
	}

	protected List<ShareItem> buildShareItems() {
		return getShareItems();
	}

	/** True when the case has handled the back key itself. */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK && onBackPressed();
	}

	/** Runs before a tapped platform is shared to; true skips the tap. */
	public boolean onShareStart(ShareItem item) {
		return false;
	}

	@Override
	public boolean shouldSkipItem(ShareItem item) {
		return onShareStart(item);
	}

	@Override
	public boolean shareToWeixinMoments(ShareItem item) {
		return shareToWeixinCircle(item);
	}

	public boolean shareToWeixinCircle(ShareItem item) {
		return true;
	}

	@Override
	public boolean shareToSinaWeibo(ShareItem item) {
		return shareToWeibo(item);
	}

	public boolean shareToWeibo(ShareItem item) {
		return false;
	}

	@Override
	public boolean shareToQQFriend(ShareItem item) {
		return shareToQq(item);
	}

	public boolean shareToQq(ShareItem item) {
		return false;
	}

	@Override
	public boolean shareToOtherPlatform(ShareItem item) {
		return shareToOther(item);
	}

	public boolean shareToOther(ShareItem item) {
		return true;
	}

	@Override
	public boolean handleExtraShareItem(ShareItem item) {
		return shareToAppFriend(item);
	}

	public boolean shareToAppFriend(ShareItem item) {
		return false;
	}
}
