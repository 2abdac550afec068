/*
 * Contract for the PC song-transfer feature. It covers status queries (song list, transferred and
 * total counts, progress, sync status), connection and device handling, and play state. The common
 * module sees only this interface; PcTransferLoader builds the implementation by reflection and
 * may return null.
 */
package com.zaltatro.common.module.mediatransfer;

import com.zaltatro.common.module.mediatransfer.entity.PcMusic;

/**
 * pc传歌接口
 */
public interface PcTransferApi {
    /**
     * 刷新最新状态
     */
    public void refresh();

    /**
     * 开始传歌
     */
    public void startTransfer();

    /**
     * 获取最新的同步歌曲信息
     *
     * @return 最新的同步歌曲信息
     */
    public PcMusic[] getMusicList();

    /**
     * 获取传上来的歌曲总数
     */
    public int getTransferCount();

    /**
     * 获取同步库中的歌曲总数
     */
    public int getTotalCount();

    /**
     * 获取处理进度
     */
    public int getProgress();

    /**
     * 获取同步歌曲的状态
     */
    public int getSyncStatus();

    public boolean isConnected();

    public void setConnected(boolean isConnected);

    public String getDeviceName();

    public String getDeviceId();

    public void registerDevice(String accessToken, int deviceType);

    public void disconnect();

    /**
     * 设置播放状态
     */
    public void setPlayState(int state, boolean remote);

}
