/*
 * Resolves the channel name, preferring the "active.ca" file in the config directory and otherwise
 * using AppInfoUtils.getChannel.
 */
package com.zaltatro.common.app;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

/**
 * 读取渠道工具类
 */
public class ChannelReader {


    private static String charsetName = "GB2312";

    /**
     * The file is decoded as GB2312 and must read as name|flag. "abc | 1" gives "abc" after
     * trimming. A missing "|", a "|" at the start, a flag other than "1", an empty name, or any
     * read or decode error falls back to AppInfoUtils.getChannel(context).
     */
    public static String getChannelName(Context context) {

        String channel = "";
        String filenameString = StoragePaths.ConfigDir + "active.ca";
        if (FileUtils.pathExists(filenameString)) {
            try {

                byte[] mConfig = FileUtils.readBytes(filenameString);

                String confString = new String(mConfig, charsetName);
                int index = confString.indexOf("|");
                if (index > 0) {
                    String channelName = confString.substring(0, index).trim();
                    String activeStr = confString.substring(index + 1).trim();

                    if (activeStr.equals("1") && !TextUtils.isEmpty(channelName.trim())) {
                        channel = channelName;
                        DebugLog.logDebug("KG Channel:", "Channel:" + channelName + "  activity:" + activeStr);
                        return channel;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        channel = AppInfoUtils.getChannel(context);

        return channel;
    }

}
