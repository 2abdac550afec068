/*
 * Holds the options for one cloud music operation and carries them between Android components as a
 * Parcelable: full or partial sync, whether to show a toast and its text, a callback key,
 * select-all, and the selection mode. writeToParcel and CREATOR must read and write the same
 * fields in the same order. The sync result set through setCloudResult is not part of the parcel,
 * so a copy rebuilt from a Parcel reports 0.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask.SelectMode;

public class CloudMusicModel implements Parcelable {

    //是完全同步还是部分同步
    private boolean checkFull = false;

    //是否进行最后的弹Toast操作
    private boolean toast = false;

    //当云端操作成功后,需要显示的Toast文字
    private String successTips = null;

    //是否全选
    private boolean selectAll = false;


    /**
     * 选择状态
     */
    private SelectMode selectedMode;

    /**
     * 本次云端同步的结果
     */
    private int cloudResult;

    /**
     * 回调用的key
     */
    private String callbackKey;


    public CloudMusicModel() {
        super();
    }

    /**
     * selectedMode is not set here and stays null until setSelectedMode; cloudResult starts at 0.
     */
    public CloudMusicModel(boolean toast, boolean checkFull, String successTips, String callbackKey, boolean selectAll) {
        this.toast = toast;
        this.checkFull = checkFull;
        this.successTips = successTips;
        this.setCallbackKey(callbackKey);
        this.selectAll = selectAll;
    }

    public boolean isToast() {
        return toast;
    }

    public void setToast(boolean toast) {
        this.toast = toast;
    }

    public boolean isCheckFull() {
        return checkFull;
    }

    public void setCheckFull(boolean checkFull) {
        this.checkFull = checkFull;
    }

    public String getSuccessTips() {
        return successTips;
    }

    public void setSuccessTips(String successTips) {
        this.successTips = successTips;
    }

    public String getCallbackKey() {
        return callbackKey;
    }

    public void setCallbackKey(String callbackKey) {
        this.callbackKey = callbackKey;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public SelectMode getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(SelectMode selectedMode) {
        this.selectedMode = selectedMode;
    }

    public static final Creator<CloudMusicModel> CREATOR = new Creator<CloudMusicModel>() {

        @Override
        public CloudMusicModel[] newArray(int size) {
            return new CloudMusicModel[size];
        }

        @Override
        public CloudMusicModel createFromParcel(Parcel in) {
            CloudMusicModel track = new CloudMusicModel();
            // Fields are read in the exact order writeToParcel writes them: toast, checkFull,
            // successTips, callbackKey, selectAll, selectedMode. Booleans travel as 1 or 0, and
            // any value other than 1 reads as false.
            track.setToast(in.readInt() == 1 ? true : false);
            track.setCheckFull(in.readInt() == 1 ? true : false);
            track.setSuccessTips(in.readString());
            track.setCallbackKey(in.readString());
            track.setSelectAll(in.readInt() == 1 ? true : false);
            // The mode travels as a Serializable, and a null mode written by writeSerializable
            // comes back as null.
            track.setSelectedMode((SelectMode)in.readSerializable());
            return track;
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(toast ? 1 : 0);
        dest.writeInt(checkFull ? 1 : 0);
        dest.writeString(successTips);
        dest.writeString(callbackKey);
        dest.writeInt(selectAll ? 1 : 0);
        // cloudResult is not written; only the six fields read by CREATOR are.
        dest.writeSerializable(selectedMode);
    }

    /**
     * 设置同步结果
     */
    public void setCloudResult(int result) {
        cloudResult = result;
    }

    /**
     * 获取同步返回结果
     */
    public int getCloudResult() {
        return cloudResult;
    }
}
