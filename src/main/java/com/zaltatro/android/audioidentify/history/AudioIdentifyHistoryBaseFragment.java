package com.zaltatro.android.audioidentify.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.adapter.HistoryAdapter;
import com.zaltatro.shiqu.R;
import com.zaltatro.shiqu.app.BaseIdentifyFragment;

/**
 * Inflates the recognition history layout and looks up its list, empty view and tip text once the
 * activity exists. Subclasses fill listView through historyAdapter and toggle the empty state with
 * setEmptyVisible.
 */
public class AudioIdentifyHistoryBaseFragment  extends BaseIdentifyFragment{

	protected HistoryAdapter historyAdapter;
	protected ListView listView;
	
	private View emptyView;
	private TextView tipsView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.audio_identify_history_music_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		clearRecords();
	}
	
	/**
	 * Despite its name, this only looks up the views and sets the no-history tip text; it must run
	 * before setEmptyVisible or getListView are used.
	 */
	private void clearRecords(){
		listView = (ListView) getView().findViewById(R.id.ltv_audio_history);
		emptyView = getView().findViewById(R.id.common_empty);
		tipsView = (TextView) getView().findViewById(R.id.show_tips);
		tipsView.setText(getString(com.zaltatro.android.R.string.audio_identify_no_history));
	}

	/**
	 * The empty view and the tip are shown or hidden together.
	 */
	protected void setEmptyVisible(boolean show) {
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		tipsView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public ListView getListView() {
		return listView;
	}

	/**
	 * 默认不做处理，子类可覆盖
	 */
	public void onPositionChanged(int position, long rid) {
		
	}
}
