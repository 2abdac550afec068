/*
 * Binds the dialog shown after a code is created: it fills the code text from the "sign" extra and
 * wires a button that copies a share message containing the code to the clipboard. The views are
 * bound inside setExtras, so the dialog only shows the code once extras have been set.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.shiqu.R;

/**
 * 暗号创建成功弹框
 */
public class ShareCreatedDelegate extends DialogDelegate {    
    private TextView signView = null;
    
    public ShareCreatedDelegate(Dialog dialog) {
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
        // Binding runs on every setExtras call, which also records one generate event each time.
        bindDialogButtons();
    }

    //绑定Dialog控件
    private void bindDialogButtons(){        
        signView = (TextView)getDialog().findViewById(R.id.tv_sign);    
        signView.setText(getExtras().getString("sign"));
        
        View btnCopy = getDialog().findViewById(R.id.scbtn_copy_sign);        
        btnCopy.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {                
                ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Every "cs" in the string resource is replaced with the displayed code, so the
                // copied message always matches what the dialog shows.
                String cMsg = v.getContext().getString(com.zaltatro.android.R.string.ku_recommend_to_countersign).replace("cs", signView.getText());
                
                // A null label and a single plain-text item make the clipboard entry ordinary
                // text.
                ClipData clip = new ClipData(null,new String[]{"text/plain"},new ClipData.Item(cMsg));
                clipboard.setPrimaryClip(clip);  
                
                ToastUtil.show(v.getContext(), com.zaltatro.android.R.string.ku_countersign_in_clipboard_already);
                
                //统计复制编码条数
                CounterSignTrace.traceCopy();    
            }
        });
        
        //统计生成编码条数
        CounterSignTrace.traceGenerate("生成成功");
    }
}
