/*
 * Runs an app update check through an app-store update library that is reached only by reflection,
 * then picks which update dialog to show. checkUpdate stores the message, URL and callback and
 * calls the library's static checkUpdate with a dynamic proxy whose calls land in resultHandler.
 * When the result reports a new version that can be patched, the handler keeps the library's
 * update-info object and shows a two-option dialog; in every other status case it falls back to
 * UpdateLauncher's regular dialog. Choosing the traffic-saving option opens a confirmation dialog
 * whose positive button hands the kept update-info object back to the library's doPatchUpdate, so
 * checkUpdate must run before either dialog.
 */
package com.zaltatro.android.setting.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.R;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.dialog8.popdialogs.OptionPopDialog;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.Constants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DialogNotifier;
import com.zaltatro.framework.statistics.kpi.StypeReport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;

public class QihooUpdater {
	/**
	 * Holds the library's update-info object taken from the result Bundle; it stays null until a
	 * true status arrives, and the confirmation dialog passes it to doPatchUpdate.
	 */
	private Object updateInfo = null;
	private Activity activity;
	private String updateMsg;
	private String updateUrl;
    private ProgressDialog progressDialog;
    private UpdateShowCallback beforeDialogCallback;
	public QihooUpdater(Activity activity) {
		this.activity = activity;
		// Created up front and reused by the patch step, which rebuilds it only if it has become
		// null.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍候");
	}

	/**
	 * Any reflection failure propagates to the caller, for example ClassNotFoundException from
	 * Class.forName when the library is not on the classpath. The fields are assigned before the
	 * library call because the handler reads them when the result arrives.
	 */
	public void checkUpdate(String updateMsg, String updateUrl, UpdateShowCallback beforeDialogCallback) throws Exception {
		this.updateMsg = updateMsg;
        this.updateUrl = updateUrl;
        this.beforeDialogCallback = beforeDialogCallback;
		Class<?> cls = Class.forName("com.qihoo.appstore.updatelib.UpdateManager");
		Class<?> listenerCls = getListenerClass();
		Method method = cls.getMethod("checkUpdate", Context.class, listenerCls);
		if (!method.isAccessible()) {
			method.setAccessible(true);
		}
		// The SDK listener interface is only reachable by reflection, so it is implemented through a proxy
		Object listener = Proxy.newProxyInstance(listenerCls.getClassLoader(), new java.lang.Class[] { listenerCls }, resultHandler);
		DebugLog.logDebug("QH360Updater", "checkUpdate.invoke");
		// The receiver is null because checkUpdate is static on the library's manager, and the
		// activity serves as the Context argument.
		method.invoke(null, activity, listener);
	}

	/**
	 * Every method called on the proxied listener arrives here. Only onResult with at least one
	 * argument can lead to a dialog; any other method name, or empty arguments, posts the update
	 * dialog type with false.
	 */
	private InvocationHandler resultHandler = new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String methodName = method.getName();
			if("onResult".equals(methodName)){
                if(args.length>0){
                    // The first argument is the status flag, and the callback runs before any
                    // dialog whatever that status is.
                    boolean status =  (Boolean) args[0];
                    if(QihooUpdater.this.beforeDialogCallback!=null)
                        QihooUpdater.this.beforeDialogCallback.onBeforeShow();
                    if (status) {
                        // On a true status the second argument is read as a Bundle holding the
                        // info under "UpdateInfo"; getDeclaredField finds only fields declared on
                        // that object's own class, not inherited ones.
                        Bundle bundle = (Bundle) args[1];
                        QihooUpdater.this.updateInfo =  bundle.get("UpdateInfo");
                                Field isPatchUpdateField = QihooUpdater.this.updateInfo.getClass().getDeclaredField("isPatchUpdate");
                        Field isNewVersionField = QihooUpdater.this.updateInfo.getClass().getDeclaredField("isNewVersion");
	                    boolean patchUpdate = isPatchUpdateField.getBoolean(QihooUpdater.this.updateInfo);
	                    boolean newVersion = isNewVersionField.getBoolean(QihooUpdater.this.updateInfo);
	                    // The traffic-saving dialog is used only when both flags are true; a patch
	                    // without a new version, or a new version without a patch, gets the
	                    // regular dialog.
	                    if(patchUpdate&&newVersion){
	                    	Field sizeField = QihooUpdater.this.updateInfo.getClass().getDeclaredField("size");
	                    	Field patchUpdateSizeField = QihooUpdater.this.updateInfo.getClass().getDeclaredField("patchUpdateSize");
	                    	long size = sizeField.getLong(QihooUpdater.this.updateInfo);
	                    	long patchUpdateSize = patchUpdateSizeField.getLong(QihooUpdater.this.updateInfo);
	                    	// saved traffic in MB
	                    	float savesize = (size-patchUpdateSize)/(1024f*1024f);
        					QihooUpdater.this.showUpdateDialog(savesize);
	                    }else{
	                    	UpdateLauncher.showUpdateDialog(QihooUpdater.this.activity, updateUrl, updateMsg);
	                    }
                    }else{
                    	UpdateLauncher.showUpdateDialog(QihooUpdater.this.activity, updateUrl, updateMsg);
                    }

                }else{
                    DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE,false);
                }
                
            }else{
            	DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE,false);
            }
			return null;
		}
	};

	/**
	 * Posts the update dialog type with true, reports statistic type 14, then shows two option
	 * rows and a negative button; the rows are told apart by their text, so the labels here and in
	 * onOptionClick must stay identical.
	 */
	public void showUpdateDialog(float savesize) throws Exception{
        DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE,true);
		final OptionPopDialog dialog = new OptionPopDialog(activity);
		dialog.setTitle("更新提示");
        dialog.setMessage(updateMsg);
		dialog.setButtonMode(0);
		OptionRow saveTrafficUpdate = new OptionRow("省流量升级");
		OptionRow directUpdate = new OptionRow("直接升级");
		dialog.addOptionRow(saveTrafficUpdate);
		dialog.addOptionRow(directUpdate);
		dialog.setNegativeHint("下次再说");
		
		dialog.setOnDialogClickListener(new PopDialogListener() {
            @Override
            public void onNegativeClick() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onOptionClick(OptionRow opt) {
                // The first label leads to the confirmation dialog, the second to a full download
                // of updateUrl.
                if ("省流量升级".equals(opt.getText())) {
                	QihooUpdater.this.showInstallDialog(savesize);
                } else if ("直接升级".equals(opt.getText())) {
                	UpdateLauncher.launchDownloadActivity(QihooUpdater.this.activity, QihooUpdater.this.updateUrl);
                }
            }

            @Override
            public void onPositiveClick() {
            }
        });
        StypeReport stypeReport = new StypeReport(activity,14);
        StatisticsSender.sendAsync(stypeReport);
		dialog.show();
	}
	
	/**
	 * Reports statistic type 15 on opening. The message comes from the use_partner_save_tips
	 * resource filled with a store name and the saving; "#.##" keeps at most two decimals and
	 * drops trailing zeros, so 7.0 prints as "7M" and 1.25 as "1.25M".
	 */
	private void showInstallDialog(float savesize){
		StypeReport stypeReport = new StypeReport(activity,15);
        StatisticsSender.sendAsync(stypeReport);
        final OptionPopDialog dialog = new OptionPopDialog(activity);
        dialog.setTitle("提示");
		dialog.setButtonMode(2);
        dialog.setNegativeHint("取消");
		dialog.setPositiveHint("确定");
		
		String message = activity.getResources().getString(R.string.use_partner_save_tips);
		DecimalFormat decimalFormat = new DecimalFormat("#.##");   
        dialog.setMessage(String.format(message, "360手机助手",decimalFormat.format(savesize)+"M"));
		dialog.setOnDialogClickListener(new PopDialogListener() {
            @Override
            public void onNegativeClick() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onOptionClick(OptionRow opt) {
            }

            @Override
            public void onPositiveClick() {
                // Rebuilt here if null so show() always has a dialog to display.
                if(progressDialog==null){
                	progressDialog  = new ProgressDialog(activity);
                	progressDialog.setMessage("请稍候");
                }
                progressDialog.show();
            	// Reflection errors are caught and printed rather than thrown out of the click,
            	// and finally dismisses the progress dialog whether or not the call succeeded.
            	try {
    				// hand the update info received from the SDK back to it for the patch update
    				Class<?> cls = Class.forName("com.qihoo.appstore.updatelib.UpdateManager");
    				Class<?> appInfoClass =  getAppInfoClass();
    				Method method = cls.getMethod("doPatchUpdate", Context.class,appInfoClass);
    				// Static call again, passing the object stored by resultHandler; statistic
    				// type 18 is sent only if this returns without throwing.
    				method.invoke(null, activity,updateInfo);
                    StypeReport stypeReport = new StypeReport(QihooUpdater.this.activity,18);
                    StatisticsSender.sendAsync(stypeReport);
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				progressDialog.dismiss();
    			}
            }
        });

        dialog.show();
	}

	private Class<?> getListenerClass() throws Exception {
		// The $ form is the binary name Class.forName needs for a nested type.
		return Class.forName("com.qihoo.appstore.updatelib.UpdateManager$CheckUpdateListener");
	}
	
	private Class<?> getAppInfoClass() throws Exception {
		return Class.forName("com.qihoo.appstore.updatelib.AppInfo");
	}
}
