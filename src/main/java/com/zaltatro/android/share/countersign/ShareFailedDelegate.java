/*
 * Binds the failure dialog for code creation, choosing its layout from the "state" extra. State 1
 * shows a network error and the recreate button, and state 2 hides the button and shows the reason
 * from "msg". Pressing recreate calls the listener set through setCallback.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.shiqu.R;

/**
 * 暗号创建失败弹框
 */
public class ShareFailedDelegate extends DialogDelegate {
    private ShareFailedListener callback = null;
    
    public ShareFailedDelegate(Dialog dialog) {
        super(dialog);
    }

    @Override
    public void initContent() {
    }

    @Override
    public void loadContent() {
    }

    @Override
    public void setExtras(Bundle data) {
        super.setExtras(data);
        bindDialogButtons();
    }
    
    //绑定Dialog控件
    private void bindDialogButtons(){
        Dialog dlg = getDialog();        
        TextView tmpView = (TextView)dlg.findViewById(R.id.tv_msg);        
        TextView failedSituation = (TextView)dlg.findViewById(R.id.tv_failed_situation);
        View btnRecreate = dlg.findViewById(R.id.scbtn_recreate_sign);        
        btnRecreate.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, pressing recreate does nothing.
                if(callback != null){
                    callback.onRecreate();
                }
            }
        });
               
        //显示扩展文字
        switch(getExtras().getInt("state",0)){
            case 1:
                //处理只能重新创建的情况
                btnRecreate.setVisibility(View.VISIBLE);    
                failedSituation.setVisibility(View.GONE);
                tmpView.setText(com.zaltatro.android.R.string.ku_network_error);                
                break;
                
            case 2:
                //只显示失败原因的情况
                btnRecreate.setVisibility(View.GONE);               
                failedSituation.setVisibility(View.VISIBLE);  
                String msg = getExtras().getString("msg");
                // An empty or missing msg leaves the reason view with whatever text it already
                // had.
                if(!TextUtils.isEmpty(msg)){
                    failedSituation.setText(msg);
                }
                tmpView.setText(com.zaltatro.android.R.string.ku_create_countersign_error);    
                break;
        }
        
        //统计生成编码条数
        CounterSignTrace.traceGenerate("生成失败");
    }
    
    /** 
    * 重新创建编码回调 
    */ 
    public interface ShareFailedListener{
        void onRecreate();
    }
    
    /** 
    * 设置回调
    */
    public void setCallback(ShareFailedListener cb){        
        callback = cb;
    }
}
