/*
 * Turns download events reported by FileManager into system notifications that start
 * KGCommonService when tapped. registerListener hands the stopListener callback to FileManager.
 * Its handlers then either post a notification, start a cache clear on a new thread, or delegate
 * to CacheDirSwitcher. Two notification ids are used: 2562 for disk full, and 2561 shared by all
 * three network messages. Because of this, a newer network notice replaces the older one, and
 * clearNotifications removes both ids.
 */
package com.zaltatro.common.filemanager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.android.setting.Setting;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.CacheDirSwitcher;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.DownloadStatusCallback;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

/**
 * 显示文件管理模块的notification
 *
 */
public class FileNotifier {
    
     private static volatile FileNotifier instance = null;
     
     /**
      * Uses double-checked locking on the class with a volatile field, so the instance is built
      * once even under concurrent first calls.
      */
     public static FileNotifier getInstance() {
         
         if( instance == null ) {
             synchronized( FileNotifier.class ) {
                 if( instance == null ) {
                     instance = new FileNotifier();
                 }
             }
         }
         return instance;
     }
     
     /**
      * Receives callbacks only after registerListener has passed it to FileManager; until then
      * none of these methods run.
      */
     private DownloadStatusCallback stopListener = new DownloadStatusCallback.Stub() {
         @Override
         public void onFileReady(String fulledFilePath) throws RemoteException {
             
             // The cache clear runs on its own thread, so the callback returns without waiting for
             // it.
             new Thread( new Runnable() {
                 @Override
                 public void run() {
                     Setting.clearCacheWithoutAvatar();
                 }
             } ).start();
         }
         
         @Override
         public void onStopped(int reason) throws RemoteException {
             // 按停止原因码发送对应的通知
             if (reason == 116) {
                 notifyWifiOnly();
             } else if (reason == 118) {
                 notifyTrafficProtection();
             } else if (reason == 109) {
                 notifyNoNetwork();
             }
             // Reasons other than 116, 118 and 109 post nothing but are still logged.
             DebugLog.logDebug( "ACTION_FILE_NOTIFY", "onStopByNetworkChanged(" + reason + ")" );
             
         }
         
         @Override
         public void onDiskFull() throws RemoteException {
             notifyDiskFull();
             DebugLog.logDebug( "ACTION_FILE_NOTIFY", "onDiskFull()" );
         }

        @Override
        public void onCantCreateTarget() throws RemoteException {
            DebugLog.logDebug( "ACTION_FILE_NOTIFY", "onCantCreateTargetFile()" );
            // No notification is posted here; recovery is left to CacheDirSwitcher.
            CacheDirSwitcher.getInstance().processCantCreateTarget();
        }
     };
     
     private FileNotifier(){
         init();
     }
     
     private void init(){
     }
     
     
     private void showNotification( int notifyId, Bundle bundle, String content ) {
         // 此处发送通知
         Context context = KGCommonApplication.getAppContext();
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         // Tapping starts KGCommonService with this action and the bundle as extras.
         // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
         // service gets the newest KEY_FILE_NOTIFY_ID and content.
         Intent msgIntent = new Intent( context, KGCommonService.class);
         msgIntent.setAction( "com.zaltatro.android.ACTION_SERVICE_FILE_NOTIFY" );
         msgIntent.putExtras( bundle );
         // 以notifyId区分各个PendingIntent
         PendingIntent pending = PendingIntent.getService(context, notifyId, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         Notification notification = new Notification();
         notification.tickerText = content;
         notification.when = System.currentTimeMillis();
         notification.icon = AppResources.DrawableIds.stat_notify_musicplayer;
         // API 21 and above get the alternate icon; below that, the default icon set just before
         // is kept.
         if( AppInfoUtils.getSdkInt() >= 21 ) {
             notification.icon = AppResources.DrawableIds.stat_notify_musicplayer_for5;
         } else {
             notification.icon = AppResources.DrawableIds.stat_notify_musicplayer;
         }
         // Auto-cancel removes the notification once it is tapped.
         notification.flags |= Notification.FLAG_AUTO_CANCEL;
         notification.setLatestEventInfo( context, "提示", content, pending );
         // Failures from the notification manager are printed and swallowed, so callers never see
         // them.
         try {
              notificationManager.notify( notifyId, notification ); 
           } catch (Exception e) { 
               e.printStackTrace();
             }
     }
     
     public void notifyDiskFull() {
         DebugLog.logDebug( "ACTION_FILE_NOTIFY", "sendClearCacheNotification" );
         Bundle bundle = new Bundle();
         // The id goes both into the bundle and in as the notification id, which lets the service
         // tell which notice was tapped.
         bundle.putInt( "KEY_FILE_NOTIFY_ID", 2562 );
         String content = "手机空间不足,下载失败";
         bundle.putString( "content", content );
         this.showNotification( 2562, bundle, content );
     }
     
    
     
     
     public void notifyWifiOnly() {
         DebugLog.logDebug( "ACTION_FILE_NOTIFY", "sendWifiOnlyNotification" );
         Bundle bundle = new Bundle();
         String content = "网络环境变化，下载已经暂停";
         bundle.putInt( "KEY_FILE_NOTIFY_ID", 2561 );
         bundle.putString( "content", content );
         this.showNotification( 2561, bundle, content );
     }
     
     public void notifyTrafficProtection() {
         DebugLog.logDebug( "ACTION_FILE_NOTIFY", "sendTrafficProectionNotification" );
         Bundle bundle = new Bundle();
         // Uses the same id, text and bundle as notifyWifiOnly, so the two look identical to the
         // user and to the service.
         String content = "网络环境变化，下载已经暂停";
         bundle.putInt( "KEY_FILE_NOTIFY_ID", 2561 );
         bundle.putString( "content", content );
         this.showNotification( 2561, bundle, content );
     }
     
     public void notifyNoNetwork() {
         DebugLog.logDebug( "ACTION_FILE_NOTIFY", "sendNoNetworkNotification" );
         Bundle bundle = new Bundle();
         String content = "网络环境变化，下载已经暂停";
         bundle.putInt( "KEY_FILE_NOTIFY_ID", 2561 );
         bundle.putString( "content", content );
         this.showNotification( 2561, bundle, content );
     }
     
     
     public void clearNotifications() {
         DebugLog.logDebug( "ACTION_FILE_NOTIFY", "clearNotifications" );
         NotificationManager notificationManager = (NotificationManager) KGCommonApplication.getAppContext().getSystemService( Context.NOTIFICATION_SERVICE );
         // Cancels 2562 and 2561, covering every notice this class posts.
         notificationManager.cancel( 2562 );
         notificationManager.cancel( 2561 );
         notificationManager.cancel( 2561 );
         notificationManager.cancel( 2561 );
     }
     
     
     public void registerListener() {
         // Must be called for stopListener to receive events; each call passes the same listener
         // object.
         FileManager.getInstance().registerStatusListener(stopListener );
     }

}
