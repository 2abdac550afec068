/*
 * Runs once the database upgrade finishes. On the upgrade-finished action it starts a background
 * thread that prunes missing local music through ShiquContentProvider, broadcasts a success
 * intent, and then unregisters this receiver from BroadcastHelper. Any other action is ignored.
 */
package com.zaltatro.framework.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.receiver.BroadcastHelper;

public class CheckFileReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zaltatro.android.action.ACTION_UPGRADE_DB_FINISH".equals(intent.getAction())) {
            try {
                // The pruning touches files and the provider, so it runs on a new thread rather
                // than in onReceive.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        ShiquContentProvider.removeMissingLocalMusic();

                        // The success broadcast is sent only after pruning returns, so listeners
                        // see the pruned data.
                        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.local_to_netsong_success"));

                        try {
                            BroadcastHelper.unregisterLocalReceiver(CheckFileReceiver.this);
                        } catch (Exception e) {
                            // the receiver may already be unregistered
                        }

                    }
                }).start();

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

}
