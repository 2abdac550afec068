/*
 * Shows and updates a status-bar notification for an update download run through FileDownloader,
 * then installs the downloaded APK. startDownload registers a listener whose callbacks only post
 * messages to a Handler, and the handler does every notification update and the install. Progress
 * messages redraw the bar, the completion message installs the file and removes the notification,
 * and an error message switches to a retry view. setFileName and setUrl must be called before
 * startDownload, because their values go into the download request and into every notification
 * intent. One lazily created instance holds a shared Notification that each update refills and
 * reposts under one fixed id.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.FileDownloader;
import com.zaltatro.shiqu.R;

/**
 * 通知栏下载管理
 */
public class UpdateDownloadNotifier {


    /**
     * Lazily created single instance; getInstance does no locking.
     */
    private static UpdateDownloadNotifier sInstance ;
    private NotificationManager notificationManager ;
    /**
     * One Notification object is reused by every update: each method gives it a new contentView
     * and reposts it.
     */
    private Notification notification ;

    private PendingIntent pendingIntent ;

    /**
     * Id returned by FileDownloader.download and passed to its cancel; cancelNotification skips
     * the cancel when this is -1.
     */
    private long taskId ;
    private String fileName ;
    private String url ;

    /**
     * Last percent received from the listener, 0 to 100, drawn into both the progress bar and its
     * text.
     */
    private int progress ;
    private int downloadState ;
    /**
     * Last path segment of fileName, shown in the title and ticker; it stays null while fileName
     * is empty, and the titles then show no name.
     */
    private String displayName ;

    private Context context ;

    private final int msgProgress = 1 ;
    private final int msgError = 2 ;
    private final int stateDownloading = 0 ;
    private final int stateFinished = 1 ;

    /**
     * For msgProgress, arg1 carries the percent and arg2 the download state; msgError switches the
     * notification to the error view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case msgProgress:
                    progress = msg.arg1 ;
                    downloadState = msg.arg2 ;
                    if(downloadState == stateDownloading) {
                        try {
                            updateProgressNotification() ;
                        } catch(ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if(downloadState == stateFinished){

                        // 直接安装apk
                        String path = (String)msg.obj ;
                        // obj holds the file name passed to onComplete, which is used as the path
                        // of the APK to install.
                        AppInfoUtils.installApk(KGApplication.getContext(), path);
                        // Runs after the installer is launched: it cancels the download task
                        // unless taskId is -1, then removes the notification.
                        cancelNotification();
                    }
                    break ;

                case msgError:
                    try {
                        showErrorNotification();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break ;

            }
        }
    };

    private UpdateDownloadNotifier() {

        context = KGApplication.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ;
        notification = new Notification(R.drawable.downloading_bar_ic, "", System.currentTimeMillis()) ;
    }

    public static UpdateDownloadNotifier getInstance() {

        if(sInstance == null) {
            sInstance = new UpdateDownloadNotifier() ;
        }

        return sInstance ;

    }

    public void setFileName(String fileName) {
        this.fileName = fileName ;
        if (!TextUtils.isEmpty(this.fileName)) {
            // lastIndexOf gives -1 when there is no slash, so +1 starts at index 0 and keeps the
            // whole name; "dl/app.apk" gives "app.apk".
            displayName = this.fileName.substring(this.fileName.lastIndexOf("/") + 1);
        }
    }

    public void setUrl(String url) {
        this.url = url ;
    }

    /**
     * 通知用户已经开始下载
     * @throws java.lang.ClassNotFoundException
     */
    private void notifyDownloadStart() throws ClassNotFoundException {

        // Builds the same view as updateProgressNotification, and also sets tickerText so the
        // start is announced.
        notification.icon = R.drawable.downloading_bar_ic ;
        RemoteViews contentView = new RemoteViews(
                context.getPackageName(),
                R.layout.app_update_notification);
        notification.contentView = contentView ;

        // Tapping opens UpdateAppDialog with statusNew, the file name and the url; SINGLE_TOP
        // delivers the intent to an instance already on top instead of creating another.
        Intent intent = new Intent(context ,
                Class.forName("com.zaltatro.android.app.dialog.confirmdialog.UpdateAppDialog")) ;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(UpdateAppDialog.uploadStatusExtra,UpdateAppDialog.statusNew);
        intent.putExtra(UpdateAppDialog.uploadFileNameExtra,fileName);
        intent.putExtra(UpdateAppDialog.uploadUrlExtra,url);// 跳转

        notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
        notification.contentView.setTextViewText(R.id.download_notication_title,"正在下载:" + (displayName != null ? displayName : "")) ;

        // FLAG_CANCEL_CURRENT with request code 0 replaces the earlier PendingIntent, so a tap
        // always carries the extras of the latest call.
        pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pendingIntent ;
        // FLAG_NO_CLEAR stops the user from clearing the download notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.tickerText = "正在下载:" + (displayName != null ? displayName : "");
        try {
            // All three methods post under the same id, so each call replaces the shown
            // notification.
            notificationManager.notify(1325, notification);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void cancelNotification() {

        if(taskId != -1) {
            cancelDownloadTask() ;
        }
        if(notificationManager!=null) {
            notificationManager.cancel(1325) ;
        }

    }

    public void updateProgressNotification() throws ClassNotFoundException {

        notification.icon = R.drawable.downloading_bar_ic ;
        RemoteViews contentView = new RemoteViews(
                context.getPackageName(), R.layout.app_update_notification);
        notification.contentView = contentView ;

        Intent intent = new Intent(context ,
                Class.forName("com.zaltatro.android.app.dialog.confirmdialog.UpdateAppDialog")) ;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(UpdateAppDialog.uploadStatusExtra,UpdateAppDialog.statusNew);
        intent.putExtra(UpdateAppDialog.uploadFileNameExtra,fileName);
        intent.putExtra(UpdateAppDialog.uploadUrlExtra,url);// 跳转

        notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
        notification.contentView.setTextViewText(R.id.tv_progress,progress + "%") ;
        notification.contentView.setTextViewText(R.id.download_notication_title,"正在下载:" + (displayName != null ? displayName : "")) ;

        pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pendingIntent ;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        try {
            notificationManager.notify(1325, notification);
        }catch(Exception e){
            e.printStackTrace() ;
        }
    }

    /**
     * Builds the progress view again, then hides the bar and shows a network-error text; the
     * intent carries statusRetry.
     */
    public void showErrorNotification() throws ClassNotFoundException {

        notification.icon = R.drawable.downloading_bar_ic ;
        RemoteViews contentView = new RemoteViews(
                context.getPackageName(), R.layout.app_update_notification);
        notification.contentView = contentView ;

        Intent intent = new Intent(context ,
                Class.forName("com.zaltatro.android.app.dialog.confirmdialog.UpdateAppDialog")) ;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(UpdateAppDialog.uploadStatusExtra,UpdateAppDialog.statusRetry);
        intent.putExtra(UpdateAppDialog.uploadFileNameExtra,fileName);
        intent.putExtra(UpdateAppDialog.uploadUrlExtra, url);// 跳转

        notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
        notification.contentView.setTextViewText(R.id.tv_progress,progress + "%") ;
        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载:" + (displayName != null ? displayName : "")) ;

        pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pendingIntent ;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notification.contentView.setViewVisibility(R.id.toggledownload,View.VISIBLE) ;
        notification.contentView.setViewVisibility(R.id.progress,View.GONE) ;
        notification.contentView.setTextViewText(R.id.toggledownload, "网络连接错误，请连接网络并重试！") ;
        try {
            notificationManager.notify(1325, notification);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void cancelDownloadTask() {

        FileDownloader.getInstance().cancel(taskId);

    }


    /**
     * 开始下载
     */
    public void startDownload() {
        // The listener callbacks do nothing but post messages to handler.
        taskId = 	FileDownloader.getInstance().download(1010, fileName, url, new FileDownloader.DownloadListener() {


            @Override
            public void onStart(String path) {

            }

            @Override
            public void onProgress(String path, int percent) {
                // The percent goes into arg1 and stateDownloading into arg2, and handleMessage
                // reads them back in that order.
                handler.obtainMessage(msgProgress, percent, stateDownloading).sendToTarget();
            }

            @Override
            public void onError(String path, int errCode) {

                String errName = path ;
                // Keeps the part from the last underscore on, underscore included: "pkg_v2" gives
                // "_v2".
                if(path!= null && !TextUtils.isEmpty(path) && path.lastIndexOf("_") != -1) {
                    errName = path.substring(path.lastIndexOf("_"),path.length()) ;
                }
                handler.obtainMessage(msgError, errName).sendToTarget();
            }

            @Override
            public void onStop(String path) {

            }

            @Override
            public void onComplete(String path, String fileName) {

                // Reuses msgProgress with arg1 100 and arg2 stateFinished, so handleMessage takes
                // the install branch.
                Message msg=handler.obtainMessage(msgProgress);
                msg.obj = fileName ;
                msg.arg1 = 100 ;
                msg.arg2 = stateFinished ;
                handler.sendMessage(msg);
            }
        });
        try {
            // Shows the first notification right after the task is queued, at the current progress
            // value.
            notifyDownloadStart();
        }catch(ClassNotFoundException e) {
            e.printStackTrace() ;
        }

    }



}
