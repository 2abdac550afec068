/*
 * Shows a bottom dialog listing five feedback categories, highlights the one passed in, and
 * reports the tapped category's index (0 to 4) to a listener before closing. createHeaderView and
 * createBodyViews store the inflated views in fields, which the constructor then reads to set the
 * title and wire each row's click handler. setCallback must be called before any row is tapped,
 * because onClick calls the listener directly.
 */
package com.zaltatro.android.app.userfeedback.history.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.shiqu.R;

public class FeedbackTypeDialog extends BottomDialog implements View.OnClickListener {

	private RelativeLayout[] layoutItems;
	/**
	 * -1 highlights no row; the constructor overwrites it with typeChecked, and any value outside
	 * 0 to 4 also leaves every row plain.
	 */
	private int checkedIndex = -1;
	/**
	 * The three id arrays are parallel: index i in each names the row, check button and label of
	 * the same category, and onClick maps the row ids back to those same indices.
	 */
	private int[] layoutIds = new int[]{R.id.fb_listen_layout, R.id.fb_kan_layout,
			R.id.fb_chang_layout, R.id.fb_identify_layout, R.id.fb_others_layout};
	
	private int[] buttonIds = new int[]{R.id.fb_listen_btn, R.id.fb_kan_btn, R.id.fb_chang_btn, R.id.fb_identify_btn, R.id.fb_others_btn};
	private int[] labelIds = new int[]{R.id.fb_listen_label, R.id.fb_kan_label, R.id.fb_chang_label, R.id.fb_identify_label,
			R.id.fb_others_label};
	
	public interface OnTypeSelectedListener{
		public void onTypeSelected(int type);
	}
	private OnTypeSelectedListener callback;
	private View[] bodyViews;
	private Context context2;

	private View titleView;
	
	public FeedbackTypeDialog(Context context, int typeChecked) {
		super(context);
		this.context2 = context;
		this.checkedIndex = typeChecked;
		// Both steps read titleView and bodyViews, so createHeaderView and createBodyViews must already
		// have run before this point.
		initTitle();
		initItems();
	}
	
	private void initTitle() {
		TextView title = (TextView) titleView
					.findViewById(R.id.dialog_title_label);
		title.setText("反馈类型");
		title.setTextColor(SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
	}

	public void setCallback(OnTypeSelectedListener fbTypeChangeCallback) {
		this.callback = fbTypeChangeCallback;
	}

	private void initItems() {
		// Five slots match the five ids in each array; createBodyViews supplies one body view, so
		// the outer loop runs once.
		layoutItems = new RelativeLayout[5];
		for (View myView : bodyViews) {
			for (int i = 0; i < 5; i++) {
				layoutItems[i] = (RelativeLayout) myView.findViewById(layoutIds[i]);
				layoutItems[i].setOnClickListener(this);
				// Only the preselected row shows its check button and headline-coloured label; the
				// other rows keep their layout defaults.
				if (i == checkedIndex) {
					((ImageButton) findViewById(buttonIds[i])).setVisibility(View.VISIBLE);
					((TextView) findViewById(labelIds[i])).setTextColor(SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A view other than the five rows leaves checkedIndex unchanged, so the listener would
		// receive the previous index, for example -1 if nothing was preselected.
		switch (v.getId()) {
		case R.id.fb_listen_layout:
			checkedIndex = 0;
			break;
		case R.id.fb_kan_layout:
			checkedIndex = 1;
			break;
		case R.id.fb_chang_layout:
			checkedIndex = 2;
			break;
		case R.id.fb_identify_layout:
			checkedIndex = 3;
			break;
		case R.id.fb_others_layout:
			checkedIndex = 4;
			break;

		default:
			break;
		}
		// The dialog closes after every tap, even when the already checked row is tapped again.
		callback.onTypeSelected(checkedIndex);
		dismiss();
	}
	
	@Override
	protected View createHeaderView() {
		titleView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_dialog_title_layout, null);
		return titleView;
	}
	
	@Override
	protected View[] createBodyViews() {
		bodyViews = new View[1];
		bodyViews[0] = LayoutInflater.from(getContext()).inflate(R.layout.setting_feedback_type_body_layout, null);
		return bodyViews;
	}
}
