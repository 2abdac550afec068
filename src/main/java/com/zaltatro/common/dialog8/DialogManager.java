/*
 * Process-wide registry of dialog8 dialogs held through weak references: BaseDialog registers in
 * show and unregisters in dismiss, and dismissAll closes every registered dialog that is still
 * showing, then empties the registry.
 */
package com.zaltatro.common.dialog8;

import android.app.Dialog;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class manage the Dialog created based on dialog8.
 *
 */
public class DialogManager {

	/**
	 * Created lazily on the first getInstance call and shared after that.
	 */
	private static DialogManager instance;

	private HashSet<WeakReference<Dialog>> dialogs = new HashSet<WeakReference<Dialog>>();

	private final boolean enabled;

	public DialogManager() {
		enabled = true;
	}

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * 当对话框显示的时候，注册当前对话框对象，以方便可以全部取消对话框的显示。
	 * @param dialog  对话框对象的弱引用
	 */
	public void register(WeakReference<Dialog> dialog) {
		// WeakReference does not override equals, so the set compares by identity and registering
		// the same reference twice keeps one entry.
		dialogs.add(dialog);
		DebugLog.logError("burone", "mDisplayInstances.size after show() = " + dialogs.size());
	}

	/**
	 * 当对话框消失的时候，注销当前对话框对象，则不会在取消所有对话框的时候去处理该对话框了。
	 * @param dialog  对话框对象的弱引用
	 */
	public void unregister(WeakReference<Dialog> dialog) {
		dialogs.remove(dialog);
		DebugLog.logError("burone", "mDisplayInstances.size after dismiss() = " + dialogs.size());
	}

	/**
	 * 获取到缓存过的Dialog实例中那些正在展示在窗口上的实例。没有缓存的实例时返回null。
	 */
	private final List<Dialog> getShowingDialogs() {
		// Null only when nothing is registered; an empty list is returned when all registered
		// dialogs are collected or hidden.
		if (dialogs.size() == 0) {
			return null;
		}
		List<Dialog> showingInstances = new ArrayList<Dialog>();
		for (WeakReference<Dialog> ref : dialogs) {
			if (ref != null) {
				Dialog dialog = ref.get();
				if (dialog != null && dialog.isShowing()) {
					showingInstances.add(dialog);
				}
			}
 		}
		return showingInstances;
	}

	/**
	 * dismiss all showing instances.
	 *
	 */
	public final void dismissAll() {
		List<Dialog> showingInstances = getShowingDialogs();
		if (showingInstances != null) {
			DebugLog.logError("burone", "The count of dialogs that need to dismiss = " + showingInstances.size());
			// The loop walks a separate list because each BaseDialog.dismiss unregisters itself
			// from the set; clearing afterwards drops any remaining references.
			for (Dialog dialog : showingInstances) {
				dialog.dismiss();
			}
			dialogs.clear();
		}
	}
}
