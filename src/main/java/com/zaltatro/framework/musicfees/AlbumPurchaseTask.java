/*
 * Builds a fee task for buying albums. The constructor fills the task info. loadResources wraps
 * each album in a FeeResource. execute broadcasts a purchase-success intent carrying the task
 * info, a data-free flag and the album ids. isQueueable sorts the albums by charge into two lists
 * and derives its result from that pass.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理专辑的购买
 */
public class AlbumPurchaseTask extends FeeTask<SingerAlbum> {
    private Context context;
    private SingerAlbum[] albums;
    private List<SingerAlbum> nonDataFreeAlbums;
    private List<SingerAlbum> dataFreeAlbums;

    public AlbumPurchaseTask(Context context,SingerAlbum[] albums){
        this.context = context;
        this.albums = albums;
        nonDataFreeAlbums = new ArrayList<SingerAlbum>();
        dataFreeAlbums = new ArrayList<SingerAlbum>();
        FeeTaskInfo info = new FeeTaskInfo();
        // execute copies the type and behavior set here into the broadcast extras.
        info.setBehavior("buy");
        info.setType(FeeTaskInfo.TaskType.Album);
        info.setLevel(0);
        setTaskInfo(info);
    }
    @Override
    public boolean isQueueable() {
        // The flag is overwritten for every album, so only the last one decides. Charges {2, 0}
        // give false, {0, 2} give true, and an empty array gives false.
        boolean isDataFree = false;
        //取得不花钱的专辑和收费专辑
        for(SingerAlbum album : albums){
            if(album.getCharge() != 0){
                isDataFree = true;
                dataFreeAlbums.add(album);
            }else{
                isDataFree = false;
                nonDataFreeAlbums.add(album);
            }
        }
        return isDataFree;

    }

    @Override
    public void execute() {

        Intent it = new Intent("action_music_fees_buy_success");

        it.putExtra("type", taskInfo.getType());
        it.putExtra("behavior", taskInfo.getBehavior());
        it.putExtra("module", taskInfo.getModule());
        // Calling isQueueable here also appends every album to one of the two lists again.
        it.putExtra("isDataFree", isQueueable());

        // The id array has the same length and order as albums. Each id is narrowed to int by the
        // cast.
        int[] albumIds = new int[albums.length];
        for(int i =0; i< albums.length;i++){
            if(albumIds.length>i){
                albumIds[i]  = (int) albums[i].getAlbumId();
            }
        }
        it.putExtra("albums", albumIds);

        BroadcastHelper.sendBroadcast2(it);
    }

    @Override
    public List<FeeResource<SingerAlbum>> loadResources() {
        ArrayList resources = new ArrayList();
        // A null or empty array yields an empty list instead of failing.
        if((albums == null) || (albums.length == 0))
        {
            return resources;
        }
        for(SingerAlbum albumId : albums)
        {
            FeeResource fr = new FeeResource(albumId);
            resources.add(fr);
        }
        return resources;
    }
    
}
