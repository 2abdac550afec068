/*
 * Pop-up dialog built on BaseDialog: the window fills the width minus a horizontal margin on each
 * side and wraps its height. Its layout holds a title, one replaceable body view, option rows, and
 * a negative and a positive button whose visibility setButtonMode picks. Clicks dismiss first when
 * auto-dismiss is on, then call the protected hook and then the listener. The background crop is
 * cut from the skin bitmap at the content rectangle, falls back to the full width or height when
 * the rectangle overruns the bitmap, and gets rounded corners.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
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
import com.zaltatro.common.utils.BitmapUtil;

public class PopDialog extends BaseDialog {

	private static final int theme = AppResources.StyleRes.PopDialogTheme;
	private static final int popLayoutRes = AppResources.LayoutRes.base_pop_dialog_layout;
	private static final int optionRowLayout = AppResources.LayoutRes.dialog_option_row_pop;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Listener presence is read before dismissIfShowing; any view that is neither button
			// is taken as an option row whose tag is its OptionRow.
			boolean hasListener = listener != null ? true : false;
			dismissIfShowing();
			if (view == negativeButton) {
				onNegativeClick();
				if (hasListener) {
					listener.onNegativeClick();
				}
			} else if (view == positiveButton) {
				onPositiveClick();
				if (hasListener) {
					listener.onPositiveClick();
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
	private TextView titleView;
	private FrameLayout bodyArea;
	private LinearLayout optionArea, popContainer;
	private ViewGroup buttonArea;
	private Button negativeButton, positiveButton;

	/**
	 * The current body, replaced by setBodyView and reused by setMessage when it is a TextView.
	 */
	private View bodyView; // Usually only one item is added
	private PopDialogListener listener;
	
	@Override
	protected int getLayoutResId() {
		return popLayoutRes;
	}

	@Override
	protected void setupWindow(Context context) {
		super.setupWindow(context);

		Window window = getWindow();
		// The margin goes into decor padding on both sides, so with a 1080-pixel window and a
		// 48-pixel margin the content is 984 pixels wide.
		int margin = context.getResources().getDimensionPixelSize(AppResources.DimenRes.dialog8_margin_horizontal);
		View decorView = window.getDecorView();
		decorView.setPadding(margin, 0, margin, 0);

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	public PopDialog(Context context) {
		// super runs setupWindow and inflates the layout; clickListener is assigned after super
		// returns and before this body, and createBodyView at the end runs before subclass fields
		// are initialized.
		super(context, theme);

		// Binding title, body, option, button area and buttons
		titleView = (TextView) getCustomContent().findViewById(AppResources.IdRes.title);
		bodyArea = (FrameLayout) getCustomContent().findViewById(AppResources.IdRes.bodyArea);
		optionArea = (LinearLayout) getCustomContent().findViewById(AppResources.IdRes.optionArea);
		buttonArea = (ViewGroup) getCustomContent().findViewById(AppResources.IdRes.buttonArea);

		negativeButton = (Button) getCustomContent().findViewById(AppResources.IdRes.negativeBtn);
		negativeButton.setOnClickListener(clickListener);

		positiveButton = (Button) getCustomContent().findViewById(AppResources.IdRes.positiveBtn);
		positiveButton.setOnClickListener(clickListener);
		popContainer = (LinearLayout) getCustomContent().findViewById(AppResources.IdRes.ll_pop_dialog);
		// Initialize the body view.
		setBodyView(createBodyView());
	}

	@Override
	protected Bitmap cropBackground(Bitmap bitmap, int x, int y, int width,
									int height) {
		Bitmap toRoundBitmap = null;
		// A null or recycled bitmap yields null, so the pre-draw pass applies nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			// An overrun resets the axis to the whole bitmap, e.g. x 60 and width 1080 on a
			// 1080-wide bitmap give 1140, so x becomes 0 and width 1080.
			if ((x + width) > bitmap.getWidth()) {
				x = 0;
				width = bitmap.getWidth();
			}
			if ((y + height) > bitmap.getHeight()) {
				y = 0;
				height = bitmap.getHeight();
			}
			Bitmap adaptedBmp = Bitmap.createBitmap(bitmap, x, y, width, height);// crop
			// The crop gets rounded corners with the dialog background radius dimension.
			toRoundBitmap = BitmapUtil.toRoundBitmap(adaptedBmp, context
					.getResources().getDimension(
							AppResources.DimenRes.dialog8_background_radius));
		}
		return toRoundBitmap;
	}
	protected View createBodyView() {
		return null;
	}

	/**
	 * Unlike BottomDialog, titles are kept and written into the layout's own title view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	/**
	 * 标题是否可见
	 * @param visible
	 */
	@Override
	public void setTitleVisible(boolean visible) {
		titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setNegativeText(CharSequence text) {
		negativeButton.setText(text);
	}

	public void setNegativeTextRes(int textId) {
		// Resolves the string resource through the dialog's context.
		negativeButton.setText(getContext().getText(textId));
	}

	public void setPositiveText(CharSequence text) {
		positiveButton.setText(text);
	}

	public void setPositiveTextRes(int textId) {
		positiveButton.setText(getContext().getText(textId));
	}

	public void setBodyView(View view) {
		this.bodyView = view;
		// Replaces any previous body; a null view just clears the area.
		if (bodyArea.getChildCount() > 0) {
			bodyArea.removeAllViews();
		}
		if (view != null) {
			bodyArea.addView(view);
		}
	}

	protected View getBodyView() {
		return bodyView;
	}

	/**
	 * Shows the message as the body, in a text view made on first use.
	 */
	public void setMessage(CharSequence message) {
		// A TextView body is reused as is; any other body, or none, is replaced by a new 15sp text
		// view in the body message color.
		if (!(bodyView instanceof TextView)) {
			TextView messageView = new TextView(getContext());
			messageView.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.dialog8_body_message));
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			setBodyView(messageView);
		}
		((TextView) bodyView).setText(message);
	}

	@Override
	public void addOptionRow(OptionRow optionRow) {
		if (optionRow != null) {
			CharSequence text = optionRow.getText();
			if (text != null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				View optionRowView =  layoutInflater.inflate(optionRowLayout, null);
				TextView tv = (TextView) optionRowView.findViewById(AppResources.IdRes.optionHint);
				tv.setText(optionRow.getText());
				// The child count before adding equals the index the row gets, so the first row in
				// an empty area is position 0.
				optionRow.setPosition(optionArea.getChildCount());
				optionRowView.setTag(optionRow);
				optionRowView.setOnClickListener(clickListener);
				optionArea.addView(optionRowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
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

	public void setListener(PopDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Subclass hooks run after the dismiss and before the listener's matching callback.
	 */
	protected void onNegativeClick() {}

	protected void onPositiveClick() {}

	protected void onOptionClick(OptionRow optionRow) {}

	/**
	 * Mode 0 shows only the negative button, 1 only the positive, 2 both with a vertical divider
	 * between them, and 3 hides the horizontal divider and the button area; any other value
	 * changes nothing.
	 */
	public void setButtonMode(int buttonMode) {
		View verticalDivider = getCustomContent().findViewById(AppResources.IdRes.verticalDivider);
		View horizontalDivider = getCustomContent().findViewById(AppResources.IdRes.horizontalDivider);
		switch (buttonMode) {
		case 0:
			horizontalDivider.setVisibility(View.VISIBLE);
			buttonArea.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.GONE);
			verticalDivider.setVisibility(View.GONE);
			break;
		case 1:
			horizontalDivider.setVisibility(View.VISIBLE);
			buttonArea.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.GONE);
			positiveButton.setVisibility(View.VISIBLE);
			verticalDivider.setVisibility(View.GONE);
			break;
		case 2:
			horizontalDivider.setVisibility(View.VISIBLE);
			buttonArea.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);
			verticalDivider.setVisibility(View.VISIBLE);
			break;
		case 3:
			// The buttons' own visibility is left untouched, so a later mode 0, 1 or 2 sets them
			// again.
			horizontalDivider.setVisibility(View.GONE);
			buttonArea.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
