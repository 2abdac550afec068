package com.zaltatro.common.share.model;

/**
 * The result of one share sent to QQ or Qzone.
 */
public interface ShareListener {

	void onComplete(ShareCompleteMsg result);

	void onError(ShareErrorMsg result);

	void onCancel(ShareCancelMsg result);
}
