/*
 * Bottom sheet built on BaseDialog: the window spans the display width with zero decor padding,
 * wraps its content height and sits at the bottom edge. Its layout has a header area, a column of
 * body cells, a list of option rows and a negative button. Every click first dismisses the dialog
 * when auto-dismiss is on, then calls the protected hook and then the listener. Background crops
 * are delegated to BitmapUtil with the ratio of the content height to the screen height.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.BitmapUtil;

public class BottomDialog extends BaseDialog {

	private static final int bottomLayoutRes = AppResources.LayoutRes.base_bottom_dialog_layout;
	private static final int theme = AppResources.StyleRes.BottomDialogTheme;
	private static final int optionRowLayout = AppResources.LayoutRes.dialog_option_row_bottom;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Listener presence is read before dismissIfShowing, and both callbacks run after the
			// dismiss. Any view other than the negative button is taken as an option row, so its
			// tag must be the OptionRow set in addOptionRow.
			boolean hasListener = listener != null ? true : false;
			dismissIfShowing();
			if (view == negativeButton) {
				onNegativeClick();
				if (hasListener) {
					listener.onNegativeClick();
				}
			} else {
				// While only store OptionRow instance as a tag, it could read easily content and position.
				OptionRow optionRow = (OptionRow) view.getTag();
				onOptionClick(optionRow);
				if (hasListener) {
					listener.onOptionClick(optionRow);
				}
			}
		}
	};

	// Views //
	private FrameLayout titleArea;
	private LinearLayout bodyArea, optionArea;
	private View bottomDivider;
	private Button negativeButton;

	/**
	 * bodyView keeps only the first body view added; later ones are shown but not stored.
	 */
	private View headerView, bodyView; // Usually only one item is added
	private BottomDialogListener listener;

	@Override
	protected int getLayoutResId() {
		return bottomLayoutRes;
	}

	/**
	 * Runs inside BaseDialog's constructor, before this class's fields are assigned, so it uses
	 * only the context and the window.
	 */
	@Override
	protected void setupWindow(Context context) {
		super.setupWindow(context);
        // * 窗口
		// 1. window高度包裹内容
		// 2. 屏幕自适应宽度
		// 3. 窗口置底
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display width in pixels, used as the window width.
		int sWidth = wm.getDefaultDisplay().getWidth();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Zero decor padding lets the content reach both screen edges.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = sWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
	}

	public BottomDialog(Context context) {
		super(context, theme);
		// Binding views
		titleArea = (FrameLayout) getCustomContent().findViewById(AppResources.IdRes.titleArea);
		bodyArea = (LinearLayout) getCustomContent().findViewById(AppResources.IdRes.bodyArea);
		optionArea = (LinearLayout) getCustomContent().findViewById(AppResources.IdRes.optionArea);
		bottomDivider = getCustomContent().findViewById(AppResources.IdRes.kg_bottom_divider);

		negativeButton = (Button) getCustomContent().findViewById(AppResources.IdRes.negativeBtn);
		// clickListener is already assigned here, since field initializers run after super()
		// returns and before this body.
		negativeButton.setOnClickListener(clickListener);

		// These factories run from the constructor, so subclass overrides execute before the
		// subclass's own fields are initialized; null results add nothing.
		setHeaderView(createHeaderView());
		addBodyViews(createBodyViews());
	}

	@Override
	protected Bitmap cropBackground(Bitmap bitmap, int x, int y, int width, int height) {
		
		int[] screenWH = AppInfoUtils.getScreenSize(getContext());
		// For example, a content height of 600 on a 1920-pixel-tall screen gives a ratio of
		// 0.3125.
		float oscarRate = (float) height / screenWH[1];
		return BitmapUtil.cropAndScaleBitmap(bitmap, oscarRate, 1.0f, 1.0f);
	}

	protected View createHeaderView() {
		return null;
	}

	protected View[] createBodyViews() {
		return null;
	}

	/**
	 * 标题是否可见
	 * @param visible
	 */
	@Override
	public void setTitleVisible(boolean visible) {
		// The title divider is toggled together with the title area.
		int visibility = visible ? View.VISIBLE : View.GONE;
		titleArea.setVisibility(visibility);

		View customContent = getCustomContent();
		View titleAreaDivider = customContent.findViewById(AppResources.IdRes.titleAreaDivider);
		titleAreaDivider.setVisibility(visibility);
	}

	public void setHeaderView(View view) {
		headerView = view;
		// Replaces any previous header; a null view just clears the area.
		if (titleArea.getChildCount() > 0) {
			titleArea.removeAllViews();
		}
		if (view != null) {
			titleArea.addView(view);
		}
	}

	public void setNegativeText(CharSequence text) {
		negativeButton.setText(text);
	}


	public void addBodyView(View view) {
		if (view != null) {
			if (bodyView == null) {
				this.bodyView = view;
			}
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			// Each body view gets its own freshly inflated cell, and the cells stack in the body
			// area at full width.
			View bodyCell = layoutInflater.inflate(AppResources.LayoutRes.bottom_dialog_body_cell, null);
			ViewGroup bodyContainer = (ViewGroup) bodyCell.findViewById(AppResources.IdRes.bodyContainer);
			bodyContainer.addView(view);

			bodyArea.addView(bodyCell, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Once any body view or option row is added the bottom divider is hidden, and nothing
			// in this class shows it again.
			hideBottomDivider();
		}
	}

	public void addBodyViews(View... views) {
		// A null or empty array does nothing; null elements are skipped by addBodyView.
		if (views == null || views.length == 0) return;
		for (View view : views) {
			addBodyView(view);
		}
	}

	@Override
	public void addOptionRow(OptionRow optionRow) {
		if (optionRow != null) {
			CharSequence text = optionRow.getText();
			if (text != null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				// Inflating with optionArea as parent attaches the row and returns the parent, so
				// the new row is fetched as the last child; with two rows already present it gets
				// position 2.
				layoutInflater.inflate(optionRowLayout, optionArea);
				int _position = optionArea.getChildCount() - 1;
				View optionRowView = optionArea.getChildAt(_position);
				TextView tv = (TextView) optionRowView.findViewById(AppResources.IdRes.optionHint);
				tv.setText(optionRow.getText());
				optionRow.setPosition(_position);
				// The tag is what clickListener reads back to report the clicked row.
				optionRowView.setTag(optionRow);
				optionRowView.setOnClickListener(clickListener);
				hideBottomDivider();
			}
		}
	}

	private void hideBottomDivider() {
		if (bottomDivider != null && bottomDivider.getVisibility() != View.GONE) {
			bottomDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * These overrides have empty bodies, so calls to replace the content do nothing; BaseDialog
	 * installs the content through Dialog's own method.
	 */
	@Deprecated
	@Override
	public void setContentView(int layoutResID) {
	}

	@Deprecated
	@Override
	public void setContentView(View view) {
	}

	@Deprecated
	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
	}

	@Deprecated
	@Override
	public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
	}

	/**
	 * Window titles are ignored; the header is set through setHeaderView.
	 */
	@Deprecated
	@Override
	public void setTitle(CharSequence title) {
	}

	@Deprecated
	@Override
	public void setTitle(int titleId) {

	}

	public void setListener(BottomDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Subclass hooks run after the dismiss and before the listener's matching callback.
	 */
	protected void onNegativeClick() {
	}

	protected void onOptionClick(OptionRow optionRow) {
	}
}
