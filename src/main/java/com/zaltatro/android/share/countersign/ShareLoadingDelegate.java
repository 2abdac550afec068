/*
 * Holds the waiting dialog shown while a code is created. It finds the loading image in its
 * constructor and ignores any extras passed to setExtras.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.shiqu.R;

/**
 * 暗号创建等待弹框
 */
public class ShareLoadingDelegate extends DialogDelegate {    
    private ImageView loadingView = null;
    
    public ShareLoadingDelegate(Dialog dialog) {
        super(dialog);
        
        loadingView = (ImageView)getDialog().findViewById(R.id.iv_loading);                
    }
    
    @Override
    public void initContent() {
    }
    
    @Override
    public void loadContent(){
    }
    
    @Override
    public void setExtras(Bundle data) {
    }   
}
