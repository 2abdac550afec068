/*
 * Posts and removes the status-bar notice for a forced logout. Both calls use the same fixed id,
 * 61441, so the cancel call clears the notice that was posted. showLogoutNotification builds a
 * notice with a custom layout whose tap relaunches the app through SplashActivity. It then sets
 * the preference "can_show_logout_dialog" to true, even if posting the notice threw.
 */
package com.zaltatro.framework.useraccount;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.shiqu.R;

public class LogoutNotifier {
	public static void showLogoutNotification(Context context) {
		RemoteViews updateRemoteViews = new RemoteViews(context.getPackageName(), R.layout.kg_logout_push_notify);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.notification_default_icon;
		// FLAG_AUTO_CANCEL removes the notice as soon as the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = updateRemoteViews;
		PendingIntent pi = createLaunchIntent(context);
		notification.contentIntent = pi;
		try {
			// This id must match the one in cancelLogoutNotification, or the notice could not be
			// removed.
			notificationManager.notify(61441, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/** 标记为可以显示异地登录Dialog **/
		PlayerPrefs.getInstance().putBoolean(
				"can_show_logout_dialog", true);
	}
	
	/**
	 * 创建点击后拉起主界面的通知Intent
	 * @param context
	 * @return 可以直接用的通知Intent
	 */
	public static PendingIntent createLaunchIntent(Context context) {
		// MAIN plus LAUNCHER with RESET_TASK_IF_NEEDED and NEW_TASK builds the same intent a
		// launcher tap would. An existing task is therefore brought forward instead of a second
		// one being stacked.
		Intent backIntent = new Intent("android.intent.action.MAIN");
		backIntent.addCategory("android.intent.category.LAUNCHER");
		ComponentName className = new ComponentName(
				context,SplashActivity.class);
		backIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		backIntent.setComponent(className);
		// Request code 0 and flags 0 mean that repeated calls with this intent get a matching
		// PendingIntent from the system.
		return PendingIntent.getActivity(context, 0,
				backIntent, 0);
	}
	
	public static void cancelLogoutNotification(Activity activity) {
		((NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(61441);
	}
}
