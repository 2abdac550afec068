/*
 * Runs a transparent activity that starts a share delegate and shows the code ("暗号") dialog.
 * restoreFromBundle pulls a ParamStore from CounterSignShareManager's memory cache to get the
 * share type and parameters. initWindow then starts the matching delegate. On each resume,
 * checkSignState compares shareType with the keyType value in that cache to decide between showing
 * CountersignDialog, waiting and finishing. The cache key is seeded with -2 on create and the
 * cache is cleared on destroy; a DismissEvent on the EventBus closes the screen.
 */
package com.zaltatro.android.share.countersign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.share.countersign.delegate.CounterSignListDelegate;
import com.zaltatro.android.share.countersign.delegate.MusicQueueShareDelegate;
import com.zaltatro.android.share.countersign.delegate.SongShareDelegate;
import com.zaltatro.android.share.countersign.event.DismissEvent;
import com.zaltatro.android.share.countersign.model.ParamStore;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 *  暗号Dialog显示界面
 */
public class CounterSignActivity extends DelegateActivity {
    /**
     * -2 matches the value seeded into the cache under keyType, so the two compare equal until a
     * type is read from the cached ParamStore.
     */
    private int shareType = -2;
    //业务参数
    private Object params = null;
    //标记暗号已经处理过
    private boolean handled = false;   
    //标记弹框已经显示
    private boolean dialogShown = false;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        //读取参数
        restoreFromBundle();
        
        //初始化窗口
        initWindow();
        
        //注册事件
        registerEventBus();    
    }

    @Override
    protected void onDestroy() {        
        super.onDestroy();
        
        //反注册事件
        unregisterEventBus();
        
        //清除缓存
        CounterSignShareManager.clearCache();
    }
    
    @Override
    protected void onResume() {        
        super.onResume();
        
        //进入检查
        if(!dialogShown){
            checkSignState();
        }
    }    
    
    
    private void restoreFromBundle(){
        // Seeds the keyType cache entry before anything else, so checkSignState reads a defined
        // value even when no delegate writes one.
        CounterSignShareManager.putMemoryCache("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", Integer.valueOf(-2));
        
        //取出业务数据
        Object bdlObj = CounterSignShareManager.takeMemoryCache("meme_cache_mem_bundle");
        // Without a cached ParamStore, shareType stays -2, which isSupportedType rejects, so no
        // delegate is started.
        if(bdlObj == null || !(bdlObj instanceof ParamStore)){
            return;
        }
        
        //恢复请求传过来的业务数据
        ParamStore bundle = (ParamStore)bdlObj;
        if(bundle != null){
            shareType = bundle.getType();
            if(shareType == 0){
                // finish() does not return, so the params lookup below still runs for type 0.
                finish();
            }
            
            if((params = bundle.getParam("params"))== null){
                finish();
            }
        }
    }
    
    private void initWindow(){
        try{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }catch(Exception ignore){}
        // The content view is an empty, fully transparent view (color 0), so only the delegate's
        // and the dialog's UI is visible.
        View decor = new View(this);
        decor.setBackgroundColor(0);
        setContentView(decor);
        
        if(isSupportedType()){
            startDelegate();    
        }        
    }
    
    private void startDelegate(){
        // Every supported case takes the share payload from the cache key "share_data"; types 2 to
        // 4 share one list delegate, which receives shareType to tell them apart.
        switch (shareType) {
            case 1:
            {
                //单歌曲
                ShareSong song = (ShareSong) CounterSignShareManager.takeMemoryCache("share_data");
                HashMap<String, Object> shareParams = (HashMap<String, Object>) CounterSignShareManager.takeMemoryCache("params");
                SongShareDelegate songDelegate = new SongShareDelegate(song, shareParams, params);
                songDelegate.start(this, buildResultIntent());                
            }
            break;
            
            case 2:
            case 3:
            case 4:
            {
                //歌单
                ShareList mySp = (ShareList) CounterSignShareManager.takeMemoryCache("share_data");
                CounterSignListDelegate commonDelegate = new CounterSignListDelegate(mySp,shareType,params);
                commonDelegate.start(this, buildResultIntent());                
            }
            break;
            
            case 5:
            {
                //播放队列
                ShareList qy = (ShareList) CounterSignShareManager.takeMemoryCache("share_data");
                MusicQueueShareDelegate musicQueueDelegate = new MusicQueueShareDelegate(qy,shareType,params);
                musicQueueDelegate.start(this, buildResultIntent());                
            }
            break;
        }
    }
    
    /**
     * The result intent carries shareType under the same key that checkSignState reads from the
     * cache.
     */
    private Intent buildResultIntent(){
        Intent intent = new Intent(); 
        intent.putExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", shareType);
        return intent;
    }
    
    public void checkSignState(){       
        int storeType = CounterSignShareManager.takeIntFromCache("com.zaltatro.android.share.countersign.CounterSignSharer.keyType");
        // -1002 in the cache stops every branch, leaving the screen as it is.
        if(storeType != -1002){                   
            if(isSpecialType()){
                CountersignDialog dlg = new CountersignDialog(this, shareType, params);         
                dlg.setMusicFeesInterface(getMusicFeesDelegate()).show();
                
                dialogShown = true;
                handled = true;
            } 
            else 
             if(shareType != storeType){
                if(handled){
                    finish();
                }  
                
                handled = true;
            } 
            else 
             if(shareType == storeType){            
                if(isSupportedType()){
                    //可处理的情况
                    CountersignDialog dlg = new CountersignDialog(this, shareType, params);         
                    dlg.setMusicFeesInterface(getMusicFeesDelegate()).show();
                    
                    dialogShown = true;
                }else{
                    //不可处理的情况
                    finish();
                }
                
                handled = true;
            }
        }
    }
    
    /**
    * @return true 检查是否可处理类型
    */ 
    private boolean isSupportedType(){
        switch (shareType) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            return true;
        }
        return false;
    }
    
    /**
    * @return true 检查是否特殊类型
    */
    private boolean isSpecialType(){
        // 1000 is the only special type; checkSignState shows the dialog for it without comparing
        // it against the cached value.
        if(1000 == shareType){
            return true;
        }
        return false;
    }
    
    //订阅事件
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {  
            EventBus.getDefault().register(this);
        }
    }
    
    //反订阅事件
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)){  
            EventBus.getDefault().unregister(this);   
        }
    }
        
    //收到关闭事件时结束界面
    public void onEventMainThread(DismissEvent event) {
        finish();
    } 
}
