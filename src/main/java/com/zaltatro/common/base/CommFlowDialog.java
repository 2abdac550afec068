/*
 * Shows a full-screen dialog with two text buttons, a close control, a tip line and a rounded ad
 * image over a rounded background. The constructor picks one of two button layouts, inflates the
 * content and wraps two resource bitmaps in rounded drawables. show registers a pre-draw listener
 * that resizes both drawables to the measured views whenever the background's size changes, and
 * dismiss unregisters it. Each click is passed to the ButtonListener and then dismisses the
 * dialog.
 */
package com.zaltatro.common.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.base.drawable.RoundBitmapDrawable;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGScaleImageView;

public class CommFlowDialog extends Dialog implements View.OnClickListener {
	/**
	 * Read only in initViews, so it must be set at construction; it decides which pair of button
	 * ids gets bound.
	 */
	protected boolean useOldStyle; // 是否使用旧版按钮样式
	// 背景div控件
	View background;

	View allPage;

	TextView topButton;

	TextView bottomButton;

	TextView tipView;

	KGScaleImageView adImage;

	// 背景的背景图
	RoundBitmapDrawable backgroundDrawable;
	RoundBitmapDrawable adDrawable;

	ButtonListener listener;

	/**
	 * Defaults to true, so a click closes the dialog before the listener callback runs.
	 */
	boolean autoDismiss = true;

	// 上一次背景的宽度
	private int lastWidth;
	// 上一次背景的高度
	private int lastHeight;

	// 背景尺寸变化时，同步更新背景图和广告图的边界
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			if (background != null && adImage != null) {
				int width = background.getMeasuredWidth();
				int height = background.getMeasuredHeight();
				// Skips work when the size matches the last pass, which keeps the layout-param
				// update below from requesting a new layout on every frame; returning true lets
				// the draw go ahead.
				if (lastWidth == width && lastHeight == height) {
					DebugLog.logError("dialog8", "no ui change, return.");
					return true;
				}
				// Both sizes start at 0, so the first pass with a nonzero measured size always
				// gets past the check above.
				lastWidth = width;
				lastHeight = height;

				if (backgroundDrawable != null)
					backgroundDrawable
							.setBounds(0, 0, width, height);

				if (backgroundDrawable != null)
					backgroundDrawable
							.setBounds(0, 0, width, height);

				// The ad drawable follows the ad image's own measured size, not the background's.
				if (adDrawable != null)
					adDrawable.setBounds(0, 0,
							adImage.getMeasuredWidth(), adImage
									.getMeasuredHeight());

				// Pins the background to the pixel size just measured, for example 600 by 900, in
				// place of whatever layout values it had.
				ViewGroup.LayoutParams lp = background.getLayoutParams();
				lp.width = width;
				lp.height = height;
				background.setLayoutParams(lp);
			}
			return true;
		}
	};

	public CommFlowDialog(Context context, boolean useOldStyle) {
		super(context, AppResources.StyleRes.PopDialogTheme);
		this.useOldStyle = useOldStyle;
		initView(context);
	}

	private void initView(Context context) {
		// Runs before the content is set, and is protected so a subclass can size the window
		// differently.
		setupWindow(context);
		setContentView(AppResources.LayoutRes.comm_flow_dialog_layout);
		initViews();
	}

	private void initViews() {
		background = findViewById(AppResources.IdRes.comm_flow_dialog_bg);
		if (useOldStyle) {
			topButton = (TextView) findViewById(AppResources.IdRes.comm_flow_dialog_buttom0);
			bottomButton = (TextView) findViewById(AppResources.IdRes.comm_flow_dialog_buttom1);
		} else {
			topButton = (TextView) findViewById(AppResources.IdRes.comm_flow_dialog_btn_top);
			bottomButton = (TextView) findViewById(AppResources.IdRes.comm_flow_dialog_btn_bottom);
		}

		// Both buttons are forced visible, whichever layout style was chosen.
		topButton.setVisibility(View.VISIBLE);
		bottomButton.setVisibility(View.VISIBLE);

		allPage = findViewById(AppResources.IdRes.comm_flow_dialog_allpage);

		adImage = (KGScaleImageView) findViewById(AppResources.IdRes.comm_flow_dialog_ad);

		tipView = (TextView) findViewById(AppResources.IdRes.comm_flow_dialog_tip);

		topButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);

		findViewById(AppResources.IdRes.comm_flow_dialog_close)
				.setOnClickListener(this);

		// If the first drawable has no usable bitmap, null is wrapped; if the second has none,
		// bitmap still holds the first one, so the ad image shows the background bitmap.
		Bitmap bitmap = null;
		try {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getContext()
					.getResources().getDrawable(
							AppResources.DrawableIds.skin_main_bg);
			if ((bitmapDrawable != null) && (bitmapDrawable.getBitmap() != null)
					&& (!bitmapDrawable.getBitmap().isRecycled())) {
				bitmap = bitmapDrawable.getBitmap();
			}
			backgroundDrawable = new RoundBitmapDrawable(bitmap);
			background.setBackgroundDrawable(backgroundDrawable);

			BitmapDrawable bitmapDrawable1 = (BitmapDrawable) getContext()
					.getResources()
					.getDrawable(
							AppResources.DrawableIds.comm_flow_dialog_bg);
			if ((bitmapDrawable1 != null)
					&& (bitmapDrawable1.getBitmap() != null)
					&& (!bitmapDrawable1.getBitmap().isRecycled())) {
				bitmap = bitmapDrawable1.getBitmap();
			}
			adDrawable = new RoundBitmapDrawable(bitmap);
			adImage.setImageDrawable(adDrawable);
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setupWindow(Context context) {
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/**
	 * 设置上半部分按钮文字
	 */
	public void setTopButtonText(CharSequence message) {
		topButton.setText(message);
	}

	/**
	 * 设置下边部分按钮文字
	 */
	public void setBottomButtonText(CharSequence message) {
		bottomButton.setText(message);
	}

	public void setTipText(CharSequence message) {
		tipView.setText(message);
	}

	public void setButtonListener(ButtonListener Listener) {
		listener = Listener;
	}

	public interface ButtonListener {
		public void onTopClick();

		public void onBottomClick();

		public void onCloseClick();
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// With autoDismiss on, the dialog is already closed when the callback runs, and each
		// branch calls dismiss again. Ids from both button styles are matched, so either layout
		// works. setButtonListener must be called before the user can click.
		dismissIfAutoEnabled();
		if (viewId == AppResources.IdRes.comm_flow_dialog_buttom0
				|| viewId == AppResources.IdRes.comm_flow_dialog_btn_top) {
			listener.onTopClick();
			dismiss();
		} else if (viewId == AppResources.IdRes.comm_flow_dialog_buttom1
				|| viewId == AppResources.IdRes.comm_flow_dialog_btn_bottom) {
			listener.onBottomClick();
			dismiss();
		} else if (viewId == AppResources.IdRes.comm_flow_dialog_close) {
			listener.onCloseClick();
			dismiss();
		}
	}

	protected void dismissIfAutoEnabled() {
		if (autoDismiss && isShowing()) {
			dismiss();
		}
	}

	@Override
	public void show() {
		// The listener is added on each show and removed in dismiss, so it only runs while the
		// dialog is open.
		background.getViewTreeObserver().addOnPreDrawListener(
				preDrawListener);
		super.show();
	}

	@Override
	public void dismiss() {
		background.getViewTreeObserver().removeOnPreDrawListener(
				preDrawListener);
		// Both drawables are created once in initViews and reused on each show; their bitmaps
		// belong to the shared resource cache and are not recycled here.

		super.dismiss();
	}

}
