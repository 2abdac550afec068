/*
 * Runs one avatar search over the network and packs the outcome into a RequestResult. It hands an
 * AvatarResponseParser and an AvatarSearchRequest to a RequestHelper. Once execute returns, it
 * reads the result code, delay info and entity lists back from the parser. Failures are reported
 * to the stats sender and rethrown. When reportTrace is set, two trace events are sent from the
 * finally block whether or not the request threw.
 */
package com.zaltatro.framework.avatar.request;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.request.result.AvatarRequestParams;
import com.zaltatro.framework.avatar.request.result.RequestResult;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.AvatarTask;
import com.zaltatro.framework.statistics.report.AvatarStats;
import com.zaltatro.lib.common.util.collection.CollectionUtil;

class AvatarRequester {
    public static RequestResult requestAvatar(AvatarRequestParams requestParamsHolder,
                                              AvatarStats sender) throws Exception {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebugWithStack("dev_avatar", "call SuperAvatarRequest");
        }

        RequestHelper requestHelper;
        int resultCode;
        RequestDelayInfo requestDelay;
        int error = -1;
        // The parser is built with update false, so it asks AvatarDownloadHelper for priority 5.
        AvatarResponseParser responsePackage = new AvatarResponseParser(sender,requestParamsHolder.isNetPlay, false);

        requestHelper = RequestHelper.create();
        requestHelper.setUrlCallback(sender.getUrlCallback());

        try {
            // Zero or a negative value leaves the helper's own timeout in place.
            if (requestParamsHolder.maxWaitingDuration > 0) {
                requestHelper.setTimeout(requestParamsHolder.maxWaitingDuration);
            }

            AvatarSearchRequest request = new AvatarSearchRequest(requestParamsHolder.requestParams);
            requestHelper.execute(request, responsePackage);
            resultCode = responsePackage.getResultCode();

        } catch (Exception e) {
            sender.reportError(AvatarStats.eidAvatarReport, e.getMessage());
            // 16 marks a thrown request, but the finally block replaces it with 18 when the parser
            // collected no avatar entities.
            error = 16;
            throw e;
        } finally {
            // Runs in the finally block so the delay is read and the traces are sent even on
            // failure.
            requestDelay = requestHelper.getRequestDelay();
            if (requestParamsHolder.reportTrace) {
                if (CollectionUtil.isEmpty(responsePackage.getAvatarPathEntities())) {
                    error = 18;
                }
                // The two traces differ only in their third argument, 2 then 1. error is still -1
                // when the request succeeded and found avatars.
                BackgroundServiceUtil.trace(
                        new AvatarTask(KGCommonApplication.getAppContext(), error, 2, true));
                BackgroundServiceUtil.trace(
                        new AvatarTask(KGCommonApplication.getAppContext(), error, 1, true));
            }
        }

        // resultCode is 0 unless the parser recorded an error id.
        return new RequestResult(resultCode, requestDelay, responsePackage.getAvatarPathEntities(), responsePackage.getAlbumEntities());
    }
}
