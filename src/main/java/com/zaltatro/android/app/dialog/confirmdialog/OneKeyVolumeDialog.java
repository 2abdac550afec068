/*
 * Pop-up dialog that asks the user to switch on the one-key volume boost, with a checkbox to stop
 * the prompt. After the PopDialog constructor, whose body comes from createBodyView, initViews
 * finds the checkbox and its tappable row and pre-checks the box when the stored setting already
 * disables the prompt. Confirming saves the opt-out if checked, enables the boost and records a
 * trace event; showing the dialog also records one.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.shiqu.R;

/**
 * 一键提高音量弹窗
 * 
 */
public class OneKeyVolumeDialog extends PopDialog {
	private CheckBox noTipsCheckBox;
	private View noTipsButton;

	public OneKeyVolumeDialog(Activity context) {
		super(context);
		initViews();
	}

	@Override
	protected View createBodyView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.dialog_onekey_increase_volumn, null);
	}

	private void initViews() {
		setTitle(com.zaltatro.android.R.string.dialog_onekey_increase_volumn_title);
		noTipsButton = findViewById(R.id.btn_no_tips);
		noTipsCheckBox = (CheckBox) findViewById(R.id.checkBox_no_tips);
		noTipsButton.setOnClickListener(toggleListener);
		// The setting is inverted: checked means the prompt is not to be shown again.
		noTipsCheckBox.setChecked(!GeneralSetting.getInstance().isShowOnekeyIncreaseVolumnDialog());
		setPositiveText("开启");
	}
	
	/**
	 * Tapping the row toggles the box, so the whole row acts as the touch target.
	 */
	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			noTipsCheckBox.toggle();
		}
	};
	
	@Override
	protected void onPositiveClick() {
		super.onPositiveClick();
		// Only ever writes false; leaving the box unchecked does not re-enable a prompt that was
		// already turned off.
		if(noTipsCheckBox.isChecked()) {
			GeneralSetting.getInstance().setShowOnekeyIncreaseVolumnDialog(false);
		}
		
		MusicUtils.setOneKeyVolumeBoost(context, true, false);
		
		BackgroundServiceUtil.trace(new SourceTask(context, EasyTraceEvents.ONEKEY_VOLUME_DIALOG_ENABLE));
		dismiss();
	}

	@Override
	protected void onNegativeClick() {
		super.onNegativeClick();
		// Declining unchecks the box, and nothing is written to the setting on this path.
		if(noTipsCheckBox != null) {
			noTipsCheckBox.setChecked(false);
		}
	}

	@Override
	public void show() {
		super.show();
		// The show event is traced after super.show, so it is recorded only once the base class
		// has shown the dialog.
		BackgroundServiceUtil.trace(new SourceTask(context, EasyTraceEvents.ONEKEY_VOLUME_DIALOG_SHOW));
	}
	
}
