/*
 * Buffers ExceptionEntity records in memory and uploads them as one batch. addEntity stamps each
 * entity with network type, current time and, when available, ISP and area codes before queuing
 * it. sendAll packs every queued entity into one JSON array inside an ExceptionData, sends it
 * asynchronously and empties the buffer. Both methods share the list held by the lazily created
 * single instance.
 */
package com.zaltatro.common.push.exception;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.util.NetworkName;
import com.zaltatro.common.push.connection.StatisticsSendTask;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 统计异常 单例类
 */
public class ExceptionStatManager {
    private static ExceptionStatManager instance;
    private Context context;
    /**
     * Pending entities in insertion order, kept between addEntity and sendAll.
     */
    private List<ExceptionEntity> entities = new ArrayList<>();

    private ExceptionStatManager(Context context) {
        this.context = context;
    }

    /**
     * The Context given on the first call is kept, and arguments on later calls are ignored.
     */
    public static ExceptionStatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExceptionStatManager(context);
        }
        return instance;
    }

    /**
     *   发送统计时，批量发送，并做清除工作
     */
    public void sendAll() {
        // The data object is built on every call but sent only when entities are queued.
        ExceptionData exceptionData = new ExceptionData(52);
        if (entities != null && entities.size() > 0 ) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < entities.size(); i++) {
                try {
                    ExceptionEntity exceptionEntity = entities.get(i);
                    // An entity whose toJson returned an empty string makes this constructor
                    // throw, so that entity is left out of the array.
                    JSONObject jsonObject = new JSONObject(exceptionEntity.toJson());
                    jsonArray.put(jsonObject);
                    // The last entity's eid and url become the batch's; with three entities the
                    // third one's eid is reported, and if that one fails to parse, neither is set.
                    if (i == entities.size() - 1) {
                        exceptionData.setEid(exceptionEntity.eid);
                        exceptionData.setRequestUrl(exceptionEntity.url);
                    }
                } catch (JSONException e) {
                }
            }
            exceptionData.setContent(jsonArray.toString());
            DebugLog.logDebug("ExceptionStatManager", "send Exception ："+jsonArray.toString());
            StatisticsSender.sendAsync(new StatisticsSendTask(KGCommonApplication.getAppContext(), exceptionData));
            // Cleared after the task is queued; the task holds the already built string, not the
            // list.
            entities.clear();
        }
    }

    /**
     * 添加异常实体
     */
    public void addEntity(ExceptionEntity entity) {
        // Overwrites any netType and currTime the caller set, and currTime is wall-clock
        // milliseconds.
        entity.netType = NetworkUtils.getNetworkTypeCodeAlt(context);
        entity.currTime = System.currentTimeMillis();
        int[] networkQuality = CommonServiceUtil.getNetworkQuality(NetworkName
                .getNetworkName(context));
        // ISP and area are set only when the lookup returns exactly two values, and otherwise keep
        // their prior values (0 for a fresh entity).
        if (networkQuality != null && networkQuality.length == 2) {
            entity.isp = networkQuality[0];
            entity.area = networkQuality[1];
        }
        entities.add(entity);
    }

}
