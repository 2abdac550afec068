/*
 * Runs the edit mode of a list screen. onInit registers a local receiver for action broadcasts,
 * caches the edit bar's title, buttons and select-all box, and builds a waiting dialog; release
 * unregisters the receiver and drops queued handler messages. While editMode is set, the shared
 * selection lives in EnvManager, and exitEditMode clears it, takes the adapter out of edit mode
 * and informs the EditModeListener. Background work reports back through EditModeHandler, whose
 * message code decides whether to refresh the title and list, dismiss the dialog and leave edit
 * mode. onInit must run before handler messages arrive, because they use the dialog and views it
 * sets up.
 */
package com.zaltatro.android.common.delegate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.EditableRecyclerAdapter;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.shiqu.R;

import java.lang.ref.WeakReference;

public class EditModeDelegate extends BaseDelegate {

	/**
	 * True while edit mode is active; exitEditMode checks it, so a second exit in a row does
	 * nothing.
	 */
	private boolean editMode;

	/**
	 * When set, exitEditMode restores the host's playing-bar visibility once and then clears the
	 * flag.
	 */
	private boolean restoreOnExit;

	private LinearLayout sortButton;

	private LinearLayout searchButton;

	private LinearLayout downloadButton;

	private TextView countText;

	public TextView cancelText;

	private CheckBox selectAllCheckBox;

	/**
	 * Read by handler codes 2 and 3 to decide whether finishing an action also leaves edit mode.
	 */
	public boolean exitAfterAction;

	private EditableRecyclerAdapter adapter;

	private ListDelegate2 listDelegate;

	private ProgressDialog progressDialog;

	public EditModeHandler handler;

	/**
	 * Song ids processed by handler code 1; when sourceType is 0, each one still marked as newly
	 * added in the background service is unmarked.
	 */
	private long[] pendingSongIds;

	/**
	 * Format resource for the selection title; the value -1 selects the default
	 * edit_mode_title_count1 format instead.
	 */
	private int titleResId;

	private int sourceType;

	private EditModeListener listener;

	public static String[] LIST_PACKAGES = { "com.zaltatro.android.audio_list", "com.zaltatro.android.cloud_music_list",
			"com.zaltatro.android.classification_list", "com.zaltatro.android.local_playlist",
			"com.zaltatro.android.net_music_list", "com.zaltatro.android.history_list", "com.zaltatro.android.download_manager" };

	private BroadcastReceiver actionReceiver;

	public View.OnClickListener cancelClickListener;

	public View.OnClickListener checkboxClickListener;

	public View.OnClickListener countClickListener;

	protected EditModeDelegate() {
		super((DelegateActivity) null);
	}

	public void onInit() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.remove_watting_dialog");
		filter.addAction("com.zaltatro.android.add_to_download_manager");
		filter.addAction("com.zaltatro.android.netsong_read_to_add");
		filter.addAction("android.intent.action.ACION_EXIT_EDITMODE");
		filter.addAction("android.intent.action.cloudmusic.success");
		// Registered here and unregistered in release, so the two calls must be paired.
		BroadcastHelper.registerLocalReceiver(actionReceiver, filter);
		// The edit bar starts hidden; the null check lets layouts without it still initialise.
		if (findViewById(R.id.common_list_editmodebar_id) != null) {
			findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
		}

		countText = ((TextView) findViewById(R.id.common_title_count_text));
		searchButton = ((LinearLayout) findViewById(R.id.local_music_edit_search_btn));
		sortButton = ((LinearLayout) findViewById(R.id.local_music_edit_sort_btn));
		downloadButton = ((LinearLayout) findViewById(R.id.local_music_edit_all_download_btn));
		// The cancel area is optional; when it is absent, cancelText stays null.
		if (findViewById(R.id.list_common_bar_header_cancel) != null) {
			LinearLayout cancelLayout = (LinearLayout) (findViewById(R.id.list_common_bar_header_cancel));
			cancelLayout.setOnClickListener(cancelClickListener);
			cancelText = (TextView) findViewById(R.id.tv_list_common_bar_header_cancel);
		}
		selectAllCheckBox = ((CheckBox) findViewById(R.id.bar_checkbox));

		if (findViewById(R.id.common_editmode_bar_checkbox_layout) != null) {
			findViewById(R.id.common_editmode_bar_checkbox_layout).setOnClickListener(checkboxClickListener);
		}

		if (findViewById(R.id.common_title_count_text) != null) {
			findViewById(R.id.common_title_count_text).setOnClickListener(countClickListener);
		}

		// Created on each onInit and dismissed by handler codes 1 and 2; touching outside it does
		// not cancel it.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(getContext().getString(com.zaltatro.android.R.string.waiting));
		progressDialog.setCanceledOnTouchOutside(false);

	}

	public void release() {
		if (listener != null) {
			listener = null;
		}
		// Removing queued messages stops the handler from touching the list or dialog after
		// release.
		this.handler.removeCallbacksAndMessages(null);
		EnvManager.clearSelectedList();
		BroadcastHelper.unregisterLocalReceiver(actionReceiver);
		MediaActivity host = (MediaActivity) this.host.getActivity();
	}

	public void onPrepare() {
	}

	public void exitEditMode() {
		if (editMode) {
			editMode = false;
			if (listener != null) {
				// The listener hears about the exit before the bar is hidden and the selection is
				// cleared.
				listener.onExitEditMode();
			}
			if (findViewById(R.id.common_list_editmodebar_id) != null) {
				findViewById(R.id.common_list_editmodebar_id).setVisibility(View.GONE);
			}

			// The adapter is switched back and redrawn, so rows leave their edit-mode appearance.
			this.adapter.setEditMode(false);
			this.adapter.notifyDataSetChanged();

			if (restoreOnExit) {
				((MediaActivity) host.getHostActivity()).setBarVisible(host.hasPlayingBar());
				restoreOnExit = false;
			}

			// The select-all box is unchecked before the shared selection is emptied, so both end
			// in the unselected state.
			if (selectAllCheckBox != null)
				selectAllCheckBox.setChecked(false);
			EnvManager.clearSelectedList();
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * The title is formatted from selectSize; for example, with titleResId -1 and 3 selected
	 * items, the default format receives 3. The resulting text is forwarded to the listener, and
	 * nothing happens when the count view is absent.
	 */
	public void updateTitle(int count, int selectSize) {
		if (countText != null) {
			String title;
			if (titleResId == -1) {
				title = getContext().getString(com.zaltatro.android.R.string.edit_mode_title_count1, selectSize);
			} else {
				title = getContext().getString(this.titleResId, selectSize);
			}
			countText.setText(title);
			if (listener != null) {
				listener.onTitleChanged(countText.getText().toString());
			}
		}
	}

	/**
	 * Loads the target activity's class through a package context and stays in edit mode only if
	 * that class extends BaseDialogActivity. Any failure to resolve the class, such as an unknown
	 * package or class, counts as "not a dialog", so edit mode is left.
	 */
	@Override
	public void exitIfNotDialog(Intent intent) {
		ComponentName component = intent.getComponent();
		boolean isdialogActivity = false;
		try {
			Class<BaseDialogActivity> dialogClass = BaseDialogActivity.class;
			Context ctx = getContext().createPackageContext(component.getPackageName(),
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			Class clazz = ctx.getClassLoader().loadClass(component.getClassName());
			if (dialogClass.isAssignableFrom(clazz))
				isdialogActivity = true;
		} catch (Exception e) {
		}

		if ((!isdialogActivity) && (this.editMode))
			exitEditMode();
	}

	/**
	 * Receives results of background work; the weak reference lets the delegate be collected,
	 * after which messages are ignored.
	 */
	public static class EditModeHandler extends Handler {

		public WeakReference<EditModeDelegate> delegate;

		@Override
		public void handleMessage(Message msg) {
			EditModeDelegate editModeDelegate = this.delegate.get();
			if (editModeDelegate == null) {
				return;
			}
			// Codes: 0 only refreshes the list; 1 finishes an action on pendingSongIds; 2
			// refreshes the title and list after an action; 3 only exits when exitAfterAction is
			// set.
			switch (msg.what) {
			default:
				break;
			case 0:
				editModeDelegate.listDelegate.notifyAdapterChanged(editModeDelegate.adapter);
				break;
			case 1:
				// Without pending ids or an adapter there is nothing to refresh, so the handler
				// just leaves edit mode.
				if ((editModeDelegate.pendingSongIds != null) && (editModeDelegate.adapter != null)) {
					for (long i : editModeDelegate.pendingSongIds) {
						if (editModeDelegate.sourceType == 0
								&& BackgroundServiceUtil.isNewAddKGSongIdArrayContain(i)) {
							BackgroundServiceUtil.removeNewAddKGSongId(i);
						}
					}

					// Playlist screens are told to reload, and the selection is cleared before the
					// title is recomputed, so the title reflects the cleared selection.
					BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.update_playlist_audio"));
					EnvManager.clearSelectedList();

					if (editModeDelegate.progressDialog.isShowing()) {
						editModeDelegate.progressDialog.dismiss();
					}

					editModeDelegate.updateTitle(editModeDelegate.adapter.getDataCount(),
							EnvManager.getSelectedSize());
					editModeDelegate.listDelegate.notifyAdapterChanged(editModeDelegate.adapter);
					editModeDelegate.exitEditMode();
				} else {
					editModeDelegate.exitEditMode();
					return;
				}

				break;
			case 2:
				editModeDelegate.updateTitle(editModeDelegate.adapter.getDataCount(),
						EnvManager.getSelectedSize());
				editModeDelegate.listDelegate.notifyAdapterChanged(editModeDelegate.adapter);
				if (editModeDelegate.progressDialog.isShowing()) {
					editModeDelegate.progressDialog.dismiss();
				}

				if (editModeDelegate.exitAfterAction) {
					editModeDelegate.exitEditMode();
				}

				break;
			case 3:
				if (editModeDelegate.exitAfterAction)
					editModeDelegate.exitEditMode();
				break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Lets the host mirror the selection title and react when edit mode ends.
	 */
	public static abstract interface EditModeListener {
		public abstract void onTitleChanged(String title);

		public abstract void onExitEditMode();
	}
}
