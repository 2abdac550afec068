/*
 * Dialog-style screen that shows accumulated traffic per network type and lets the user reset the
 * counters. onCreate first flushes pending bytes through ByteCountRecorder.saveBytes, then fills
 * the text views from ByteCounterSetting. The OK button is relabelled as reset; clicking it clears
 * the stored counters, shows a toast and closes the screen.
 */
package com.zaltatro.android.app.bytecounter;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.framework.setting.storage.ByteCounterSetting;
import com.zaltatro.shiqu.R;

public class ByteCounterActivity extends BaseDialogActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.byte_count_activity);
		setCommonTitle(getString(com.zaltatro.android.R.string.bytecount_title));
		this.setOKBtnText(com.zaltatro.android.R.string.bytecount_reset);
		// Saving before showByteCounts makes the displayed totals include traffic still held in
		// memory; reversing the two calls would show the totals from the previous save.
		ByteCountRecorder.saveBytes();
		this.showByteCounts();
	}
	
	private void showByteCounts(){
		String wifi_len = ByteCounterSetting.getInstance().getFormattedBytes("wifi");
		// 3G and 4G share one display field, so their raw byte counts are summed before
		// formatting; 1,000,000 plus 500,000 bytes shows as one size for 1,500,000 bytes.
		String g3_len = Formatter.formatFileSize(this, ByteCounterSetting.getInstance().getBytes("3G") + ByteCounterSetting.getInstance().getBytes("4G"));
		String g2_len = ByteCounterSetting.getInstance().getFormattedBytes("2G");
		String other_len = ByteCounterSetting.getInstance().getFormattedBytes("unknown");
		String datetime = ByteCounterSetting.getInstance().getSavedDateTime();
		((TextView)findViewById(R.id.bytecount_datetime)).setText(this.getString(com.zaltatro.android.R.string.bytecount_begin_time, datetime));
		((TextView)findViewById(R.id.wifi_len)).setText(wifi_len);
		((TextView)findViewById(R.id.G2_len)).setText(g2_len);
		((TextView)findViewById(R.id.G3_len)).setText(g3_len);
		((TextView)findViewById(R.id.other_len)).setText(other_len);
		
	}

	@Override
	protected void onOKButtonClick(View v) {
		super.onOKButtonClick(v);
		// Only the stored totals are reset here; the screen then closes instead of redrawing the
		// cleared values.
		ByteCounterSetting.getInstance().resetCounters();
		Toast.makeText(this, this.getString(com.zaltatro.android.R.string.bytecount_reset_successful), 1000).show();
		finish();
	}
	
}
