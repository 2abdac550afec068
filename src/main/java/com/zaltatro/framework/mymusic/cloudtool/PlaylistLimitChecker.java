/*
 * Guards playlist creation against a count limit and shows toasts on the main thread.
 * checkPlaylistLimit counts with countPlaylists(2, false) when the current user id is non-zero and
 * countCreatedPlaylists otherwise; at 100 or more it shows a single tip dialog and returns false.
 * A lazily created singleton holds the handler and the dialog, while pendingMessages is a static
 * queue emptied by drainPendingMessages.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.popdialogs.TipDialog;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.toast.CustomIconToast;
import com.zaltatro.framework.database.KGPlayListDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaylistLimitChecker {
	/**
	 * volatile lets double-checked locking publish a fully built instance to other threads.
	 */
	private static volatile PlaylistLimitChecker instance;
	private static List<String> pendingMessages = new ArrayList<String>();

	public static PlaylistLimitChecker getInstance() {
		if (instance == null) {
			synchronized (PlaylistLimitChecker.class) {
				if (instance == null) {
					instance = new PlaylistLimitChecker();
				}
			}
		}
		return instance;
	}

	private PlaylistLimitChecker() {

	}

	public static List<String> drainPendingMessages() {
		// The drain locks the list itself, so it hands back everything queued and leaves the list
		// empty in one step; code adding messages must lock the same list for this to hold.
		synchronized (pendingMessages) {
			List<String> cloneList = new ArrayList<String>();
			Iterator<String> iterator = pendingMessages.iterator();
			while (iterator.hasNext()) {
				String thisString = iterator.next();
				iterator.remove();
				cloneList.add(thisString);
			}
			return cloneList;
		}
	}

	/**
	 * The handler is bound to the main looper, so handleMessage runs on the UI thread whatever
	 * thread sends the message.
	 */
	private ToastHandler handler = new ToastHandler(KGCommonApplication.getAppContext().getMainLooper());

	private class ToastHandler extends Handler {

		public ToastHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 is handled: obj is the message text and arg1 the icon; null, empty text
			// or text equal to the my-favourites name shows nothing.
			switch (msg.what) {
				case 1:
					String message = (String) msg.obj;
					String myfav = KGCommonApplication
							.getAppContext()
							.getString(AppResources.string.kg_navigation_my_fav);
					if (message != null && !message.equals("") && !message
							.equals(myfav))
						CustomIconToast
								.makeIconToast(KGCommonApplication
													   .getAppContext(),
											   msg.arg1, message,
											   Toast.LENGTH_SHORT)
								.show();
					break;
			}
		}
	}

	private TipDialog dialog;

	public boolean checkPlaylistLimit(Context context) {
		int total;
		if (UserSettings.getCurrentUserId() != 0) {
			total = KGPlayListDao.countPlaylists(2, false);
		} else {
			total = KGPlayListDao.countCreatedPlaylists();
		}
		if (total >= 100) {
			// While a dialog is showing no second one is created, though false is still returned.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new TipDialog(context);
				dialog.setTitleVisible(false);
				dialog.setButtonMode(0);
				dialog.setButtonText("知道了");
				dialog.setMessage("当前歌单数已达到上限101个，无法继续新建（收藏），请整理歌单列表。");
				dialog.show();
				// Clearing the field on dismiss lets the next check past the limit build a new
				// dialog.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						PlaylistLimitChecker.this.dialog = null;
					}
				});
			}
			return false;
		}
		return true;
	}
}
