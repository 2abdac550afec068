/*
 * Base for bottom-anchored popup dialogs in a fixed style. showFromBottom toggles: it dismisses if
 * already showing, otherwise it calls the subclass onShow hook, sizes the window to screen width
 * and content height at the bottom edge, and shows it. A subclass can opt into a blur effect by
 * overriding isUseBlurDelegate and getTargetView; the delegate is created lazily on show, given
 * the target view after its first layout pass, and notified from dismiss.
 */
package com.zaltatro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate;

public abstract class PopupDialog extends Dialog {

	/**
	 * When true, showFromBottom sets windowAnimations to 0, so the dialog appears without the
	 * style's animation.
	 */
	protected boolean mNoWindowAnimation = false;

	private Window mWindow;

	private int mScreenWidth;

	/**
	 * Defaults to true; this class only stores and returns it, for subclasses or callers to read.
	 */
	private boolean mDismissOnClick;

	private int windowAnimations;

	private DialogBlurDelegate dialogBlurDelegate;

	public PopupDialog(Context context) {
		super(context, AppResources.Style.PopMenu);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setCanceledOnTouchOutside(true);
		initializeDefault();
		// The width is captured once at construction and reused on every show.
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mWindow = getWindow();
	}

	private void initializeDefault() {
		this.mDismissOnClick = true;
		this.windowAnimations = AppResources.Style.DialogShowStyle;
	}

	public void setDismissOnClick(boolean dismissOnClick) {
		this.mDismissOnClick = dismissOnClick;
	}

	public boolean getDismissOnClick() {
		return mDismissOnClick;
	}

	public void showFromBottom() {
		if (this.isShowing()) {
			this.dismiss();
		} else {
			// onShow runs before the window attributes are set and before super.show, so a
			// subclass can fill its content first.
			this.onShow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			if (!this.mNoWindowAnimation)
				lp.windowAnimations = this.windowAnimations;
			else
				lp.windowAnimations = 0;

			lp.width = mScreenWidth;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindow.setAttributes(lp);
			mWindow.setGravity(Gravity.BOTTOM);

			super.show();
			handleInitAndShow();
		}

	}

	/**
	 * dialog显示的时候调用
	 */
	protected abstract void onShow();

	/**
	 * dialog消失的时候调用 执行动画前调用
	 */
	@Deprecated
	protected abstract void onDismiss();

	/**
	 * 
	 * @param toBottom
	 *            true 表示 dialog的消失通过动画形式
	 */
	protected void onDismiss(boolean toBottom) {

	}

	/**
	 * Calls super.dismiss directly, so the overridden dismiss and its blur-delegate notification
	 * do not run on this path.
	 */
	public void dismissToBottom() {
		this.onDismiss();
		this.onDismiss(true);
		super.dismiss();
	}

	@Override
	public void dismiss() {
		this.onDismiss(false);
		handleDelegateDismiss();
		super.dismiss();
	}

	protected View getTargetView() {
		return null;
	}

	protected boolean isUseBlurDelegate() {
		return false;
	}

	/**
	 * show的同时作一些初始化的事
	 */
	private void handleInitAndShow() {
		if (isUseBlurDelegate()) {
			if (dialogBlurDelegate == null) {
				dialogBlurDelegate = new DialogBlurDelegate();
			}
			// Whenever isUseBlurDelegate returns true, getTargetView must return a non-null view;
			// the base versions return false and null. A new listener is added on every show.
			getTargetView().getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							dialogBlurDelegate.onDialogShow(getTargetView());
							// 算一次后移除，保证毛玻璃效果全局一次
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								// removeOnGlobalLayoutListener exists from API 16; earlier
								// releases only have removeGlobalOnLayoutListener.
								getTargetView().getViewTreeObserver().removeOnGlobalLayoutListener(
										this);
							} else {
								getTargetView().getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
							}
						}
					});

		}

	}

	private void handleDelegateDismiss() {
		if (dialogBlurDelegate != null) {
			dialogBlurDelegate.onDialogDismiss();
		}
	}

}
