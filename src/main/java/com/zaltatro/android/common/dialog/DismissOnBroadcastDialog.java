/*
 * A dialog that closes itself when a local broadcast with the dismiss action arrives while it is
 * started. The receiver is registered in onStart and unregistered in onStop, so only a started
 * dialog listens. The class is abstract, leaving the content to subclasses.
 */
package com.zaltatro.android.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.R;

public abstract class DismissOnBroadcastDialog extends Dialog {

    /**
     * Links the dialog to the activity that is passed in, using the PopMenu style.
     */
    public DismissOnBroadcastDialog(Activity activity) {
        super(activity, R.style.PopMenu);
        setOwnerActivity(activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerDismissReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterDismissReceiver();
    }

    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // isShowing skips dialogs already gone; any exception from dismiss is printed
                // rather than propagated to the broadcast dispatch.
                if(isShowing())
                    dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            DebugLog.logError("devuser","dialog:dismiss");
        }
    };

    private void registerDismissReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.ACTION_DISMISS_DIALOG");
        // Registration failures are swallowed, so the dialog still shows but will not react to the
        // broadcast.
        try{
            BroadcastHelper.registerLocalReceiver(dismissReceiver, filter);
            DebugLog.logError("devuser","dialog:registerDismissReceiver");
        }catch(Exception e){
        }
    }
    
    private void unregisterDismissReceiver(){
        try{
            // Unregistering a receiver that was never registered lands in the empty catch, so a
            // failed registration in onStart causes no error here.
            BroadcastHelper.unregisterLocalReceiver(dismissReceiver);
            DebugLog.logError("devuser","dialog:unregisterDismissReceiver");
        }catch(Exception e){
            
        }
    }
    
}
