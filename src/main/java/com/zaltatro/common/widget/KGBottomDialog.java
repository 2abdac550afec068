/*
 * A dialog built on PopupDialog that inflates a layout and caches its title, center container,
 * cancel, OK, divider and close views by id. Callers then fill the center area and configure the
 * title and buttons. Every setter uses those cached views, so initView must finish in the
 * constructor before any of them runs. showFromBottom skips showing when the context is a
 * finishing activity and hides the OK divider. Dismissal through onDismiss(boolean) forwards to
 * both listener callbacks.
 */
package com.zaltatro.common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;

public class KGBottomDialog extends PopupDialog {
	private LinearLayout mContainer;
	// 取消按钮
	private View cancelView;
	// 确定按钮
	private Button mOkButton;
	private LinearLayout mclose;

	protected Context mContext;
	private OnDialogChangeListener mListener;
	private View.OnClickListener mOnOkClickListener;

	private TextView mTvTitle;
	
	private LinearLayout mTitleLayout;

	private View mOkDivider;
    
	public static final int TITLE_ALIGN_TYPE_CENTER = 1;
	public static final int TITLE_ALIGN_TYPE_LEFT = 2;

	/**
	 * Uses the default dialog layout, which must contain the ids looked up in initView.
	 */
	public KGBottomDialog(Context context, OnDialogChangeListener listener) {
		this(context, AppResources.LayoutRes.comm_widget_dialog,
				listener);
	}

	public KGBottomDialog(Context context, int layoutRes, OnDialogChangeListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		initView();
	}

	private void initView() {
		mContainer = (LinearLayout) findViewById(AppResources.IdRes.center_view);

		cancelView = findViewById(AppResources.IdRes.btn_cancel);
		mTitleLayout = (LinearLayout)findViewById(AppResources.IdRes.title_layout);	
		mTvTitle = (TextView) findViewById(AppResources.IdRes.title);
		// The default cancel action slides the dialog down; setOnCancelClickListener replaces this
		// listener, so a replacement has to dismiss the dialog itself if that is wanted.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissToBottom();
			}
		});
		mOkButton = (Button) findViewById(AppResources.IdRes.btn_ok);
        mOkDivider = findViewById(AppResources.IdRes.kg_btn_ok_divider);
		mclose = (LinearLayout) findViewById(AppResources.IdRes.common_dialog_title_close);
		// A custom layout may omit the close view; when it is absent, setOnCloseBtnClickListener
		// does nothing.
		if (mclose != null) {
			mclose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissToBottom();
				}
			});
		}
	}

	@Override
	public void showFromBottom() {
		/**
		 * 如果Context是Activity类型, 并且处于不可用状态
		 */
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		// Runs on each show, so a divider made visible by setOnOkButtonClickListener before
		// showing is hidden again; it stays visible only if that method is called after showing.
		mOkDivider.setVisibility(View.GONE);
		super.showFromBottom();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismissToBottom() {
		super.dismissToBottom();
	}
	
	public void removeCenterView(View contentView) {
		if(contentView != null) {
			mContainer.removeView(contentView);
		}
	}
	
	public void clearCenterView() {
		mContainer.removeAllViews();
	}

	@Override
	public void setTitle(int resid) {
		// Resolves the resource text and passes through the CharSequence overload into
		// setTitle(String).
		setTitle(mContext.getText(resid));
	}

	public void setTitle(String title) {
		// An empty title is ignored and the previous title text stays in place.
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		}
	}
	
	public void setTitleEllipsizeEnd() {
		mTvTitle.setSingleLine(true);
		mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitle(String.valueOf(title));
	}

	/**
	 * 设置取消按钮的名称
	 * 
	 * @param text
	 */
	public void setCancelBtn(String text) {
		((Button) cancelView).setText(text);
	}

	/**
	 * Both setCancelBtn overloads cast the cancel view to Button, so btn_cancel in the layout must
	 * be a Button.
	 */
	public void setCancelBtn(Spanned text) {
		((Button) cancelView).setText(text);
	}

	/**
	 * 设置确认按钮的名称
	 * 
	 * @param text
	 */
	public void setOKBtn(String text) {
		mOkButton.setText(text);
	}

	public void setOKBtn(Spanned text) {
		mOkButton.setText(text);
	}

	/**
	 * 设置按钮显示隐藏
	 * 
	 * @param show
	 */
	public void setBtnVisibility(boolean show) {
		if (show) {
			// btn_container is looked up on each call rather than cached.
			findViewById(AppResources.IdRes.btn_container).setVisibility(View.VISIBLE);
		} else {
			findViewById(AppResources.IdRes.btn_container).setVisibility(View.GONE);
		}
	}
	/**
	 * 设置标题对齐方式
	 * @param align
	 */
	public void setTitleAlignType(int align){
		if (TITLE_ALIGN_TYPE_CENTER == align) {
			mTvTitle.setGravity(Gravity.CENTER);
		} else if (TITLE_ALIGN_TYPE_LEFT == align) {
			mTvTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		} else {
			// Any value other than the two TITLE_ALIGN_TYPE constants throws; for example, passing
			// 0 raises IllegalArgumentException.
			throw new IllegalArgumentException("KGBottomDialog align type can only be center or left");
		}
	}

	public TextView getTitleView() {
		return mTvTitle;
	}
	
	public void addCenterView(View view) {
		if(view != null) {
			mContainer.addView(view);
		}
	}

	/**
	 * Each dismissal that reaches onDismiss(boolean) calls both dismiss methods, the no-argument
	 * one first. onShow is forwarded from the dialog's own onShow hook.
	 */
	public interface OnDialogChangeListener {
		@Deprecated
		public void onDismiss();
		        
		public void onDismiss(boolean isDismissToBottom);
		
		public void onShow();
	}

	@Override
	protected void onShow() {
		if (mListener != null) {
			mListener.onShow();
		}
	}

	/**
	 * Left empty, so the listener is notified only through onDismiss(boolean).
	 */
	@Override
	protected void onDismiss() {
	}

	@Override
	protected void onDismiss(boolean isDismissToBottom) {
		// The parent's dismissal handling runs before the listener is told.
		super.onDismiss(isDismissToBottom);
		if(mListener !=null){
			mListener.onDismiss();
			mListener.onDismiss(isDismissToBottom);
		}
	}

	public void setOnOkButtonClickListener(View.OnClickListener listener) {
		mOkButton.setVisibility(View.VISIBLE);
		mOkDivider.setVisibility(View.VISIBLE);
		// A null listener still makes the OK button and divider visible but keeps any earlier
		// click listener.
		if (listener != null) {
			mOnOkClickListener = listener;
			mOkButton.setOnClickListener(mOnOkClickListener);
		}
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		if (listener != null && cancelView != null) {
			cancelView.setOnClickListener(listener);
		}
	}

	public void setOnCloseBtnClickListener(View.OnClickListener listener) {
		if (listener != null && mclose != null) {
			mclose.setOnClickListener(listener);
		}
	}

	public void showCloseBtn() {
		mclose.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏确定按钮
	 */
	public void hideOkBtn() {
		mOkButton.setVisibility(View.GONE);
	}

	/**
	 * 显示确定按钮
	 */
	public void showOkBtn() {
		mOkButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置标题位置
	 * @param gravity Gravity.CENTER等
	 */
	public void setTitleGravity(int gravity) {
		// Sets the gravity of the whole title layout, whereas setTitleAlignType sets the text
		// gravity inside the TextView.
		mTitleLayout.setGravity(gravity);
	}

	/**
	 * 获取Title的layout
	 * @return 标题的布局
	 */
	public LinearLayout getTitleLayout() {
		return mTitleLayout;
	}
	
	public void hideTitleDivider() {
		View divider = findViewById(AppResources.IdRes.kg_bottom_dialog_divider);
		divider.setVisibility(View.GONE);
		
	}
	
	public void showButtomDivider(){
		findViewById(AppResources.IdRes.kg_btn_top_divider).setVisibility(View.VISIBLE);
	}

}
