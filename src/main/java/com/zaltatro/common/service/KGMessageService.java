/*
 * A long-running Android service that goes into the foreground on every start command. It listens
 * for connectivity changes from onCreate until onDestroy and hands out one binder for login,
 * logout and push control. Start intents with the exit-app or stop-services action stop it. All
 * other start intents keep it sticky.
 */
package com.zaltatro.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.push.PushConstants;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.ServiceExitHelper;
import com.zaltatro.common.utils.DebugLog;

public class KGMessageService extends Service
{
    /**
     * A single binder instance, returned by every onBind call.
     */
    private final IBinder messageBinder = new MessageBinder();

    /**
     * Reacts only to CONNECTIVITY_CHANGE broadcasts with a non-null context, and passes them to
     * the public onConnectivityChanged hook.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) &&
                    (context != null)) {
                // Each step has its own try, so an exception in the hook does not skip the network
                // lookup below.
                try {
                    KGMessageService.this.onConnectivityChanged(context,
                            intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // "connectivity" is the string value of Context.CONNECTIVITY_SERVICE.
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                        if (networkInfo != null)
                            networkInfo.isConnected();
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        DebugLog.logInfo("exit::KGMessageServiceonCreate", "==========begin==========");
        super.onCreate();

        // This registration is paired with the unregister call in onDestroy; removing either side
        // leaves the receiver registered or unregisters one that was never added.
        BroadcastHelper.registerGlobalReceiver(this.connectivityReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        DebugLog.logInfo("exit::KGMessageServiceonBind", "==========begin==========");
        return this.messageBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        DebugLog.logInfo("exit::KGMessageServiceonUnbind", "==========begin==========");
        return super.onUnbind(intent);
    }

    public void onConnectivityChanged(Context context, Intent intent)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // 1 is START_STICKY and 2 is START_NOT_STICKY, so the system recreates the service only in
        // the sticky case.
        int result = 1;

        // Below API 18 only startForeground is called. From API 18 on, GrayInnerService is started
        // first. Both paths use notification id 1001 with an empty Notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(1001, new Notification());
        } else {
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(1001, new Notification());
        }

        DebugLog.logDebug("exit::KGMessageService", "onStartCommand start");

        if ((intent != null) && (intent.getAction() != null))
        {
            String action = intent.getAction();
            // The exit action releases resources, runs the app-exit steps with the application
            // context, stops the service and returns START_NOT_STICKY so it is not recreated.
            if (action.equals("intent_action_exit_app")) {
                releaseResources();
                ServiceExitHelper.onExitApp(KGCommonApplication.getAppContext());
                stopSelf();
                DebugLog.logDebug("exit::KGMessageService", "run: stopSelf");
                result = 2;
            } else if (intent.getAction() != null) {
                // The stop action stops the service without the release and exit steps that the
                // exit action runs.
                if (action.equals("intent_action_stop_services")) {
                    stopSelf();
                    result = 2;
                }
            } else {
                result = 1;
            }

            // Every intent that has an action reaches the debug handler, even after stopSelf was
            // called for exit or stop.
            DebugLog.handleDebugIntent(intent);

        } else {
            // A null intent, which Android delivers when it restarts a sticky service, keeps the
            // service sticky.
            result = 1;
        }

        DebugLog.logDebug("exit::KGMessageService", "onStartCommand: " + result);
        return result;
    }


    private void releaseResources() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate.
        BroadcastHelper.unregisterGlobalReceiver(this.connectivityReceiver);
    }

    /**
     * Implements the message service API that bound clients use to report login state and control
     * push setup.
     */
    class MessageBinder extends MessageServiceApi.MessageServiceApiStub
    {
        @Override
        public void onReserved()
                throws RemoteException
        {
        }

        @Override
        public void onLoginSuccess()
                throws RemoteException
        {
            // The login-success broadcast is sent from the main thread 200 ms after this call
            // returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_login_success"));
                }
            }
                    , 200L);
        }

        @Override
        public void onLogout()
                throws RemoteException
        {
            Log.d("initpush", "release onLoginOut");
            // The logout broadcast goes out before push is released.
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_logout"));
            PushConstants.release();
        }

        @Override
        public void initPush() throws RemoteException
        {
            try
            {
                Log.d("initPush", "initPush");
                // Failures are caught and printed here, so they do not reach the calling client.
                PushConstants.init();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void releasePush() throws RemoteException
        {
            try
            {
                Log.d("exit::KGMessageService", "releasePush: ");
                PushConstants.release();
                Log.d("exit::KGMessageService", "releasePush: success ");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
