/*
 * Builds the mobile-data warning dialog shown before a download or playback continues without
 * Wi-Fi, and handles its three buttons. The constructor runs setupDialog, which dismisses any
 * dialog a previous controller left showing, registers the new one in the shared static weak
 * reference, and calls reportEntry to set isUnicomFlow or fromChainNet. The button labels are
 * chosen only after that, from those flags. Button clicks lead to onConfirmClick, goToUnicomOrder
 * or onCancelClick, and each sends statistics chosen by continueType and the same flags. show()
 * puts the dialog on screen and sends the display statistics.
 */
package com.zaltatro.common.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.chinanet.TypedStatRequest;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.business.unicom.UnicomStatRequest;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.business.unicom.imsi.UnicomProxyChecker;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.trace.TraceSource;
import com.zaltatro.common.statistics.trace2.KeywordTraceEvent;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 * 无Wi-Fi时继续下载或播放的流量提示，联通或ChainNet用户可转到免流量订购
 */
public class CellularTipController {

    /**
     * Created anew by every controller in setupDialog; onCancelClick dismisses it, but
     * onConfirmClick does not.
     */
    public CommFlowDialog dialog;

    /**
     * Shared by all controllers and holds the most recently created dialog, so a new controller
     * can close the previous one and show() can check whether it is on screen. Being weak, it does
     * not keep a dialog or its context alive.
     */
    public static WeakReference<CommFlowDialog> currentDialogRef = null;

    private Context context;
    private String continueType;

    /**
     * When true, reportEntry skips the proxy and SIM checks entirely and leaves both flags below
     * as they are.
     */
    boolean isUnicomMember = false;

    /**
     * Set by reportEntry; with isUnicomMember false at most one of isUnicomFlow and fromChainNet
     * ends up true, because the checks are an if/else-if chain. Either one turns the bottom button
     * into the free-data entry.
     */
    boolean isUnicomFlow = false;
    boolean fromChainNet = false;

    /**
     * Invoked with a null view from onConfirmClick after the traffic-protection setting is
     * cleared; set through setOkClickListener.
     */
    private View.OnClickListener okClickListener;

    /**
     * Invoked with a null view from onCancelClick after the dialog is dismissed, when non-null.
     */
    private View.OnClickListener cancelClickListener;


    /**
     * Always builds the old-style dialog. Any continueType other than "继续下载" (continue download),
     * including null, gets the playback texts.
     */
    public CellularTipController(Context context, String continueType) {
        setupDialog(context, continueType, false);
    }

    /**
     * 统一添加弹窗
     *
     * @param flowType 是下载还是播放，关系到显示文案
     */
    private void setupDialog(Context context, String flowType, boolean useNewStyle) {
        this.context = context;
        this.continueType = flowType;

        // Closes a dialog another controller left on screen so only one warning is visible. The
        // reference is cleared even when its dialog was already collected.
        if(currentDialogRef != null){
            if(currentDialogRef.get() != null && currentDialogRef.get().isShowing()){
                currentDialogRef.get().dismiss();
            }
            currentDialogRef = null;
        }

        // currentDialogRef is null at this point, so the new dialog becomes the one that later
        // controllers dismiss and that show() checks.
        dialog = new CommFlowDialog(context, useNewStyle);
        if(currentDialogRef == null){
            currentDialogRef = new WeakReference<CommFlowDialog>(dialog);
        }

        //判断用户类型并上报统计
        reportEntry();

        // These labels depend on the flags reportEntry just set, so reportEntry must run first.
        // Example: with "继续下载" and fromChainNet true, the top button reads "继续下载" and the bottom
        // button reads "免流量下载" (free-data download); with both flags false, the bottom button
        // reads "停止下载" (stop download).
        if ("继续下载".equals(continueType)) {
            dialog.setTipText("当前无Wi-Fi连接，继续下载可能会被运营商收取流量费用，是否继续？");
            if (isUnicomFlow || fromChainNet) {
                dialog.setTopButtonText("继续下载");
                dialog.setBottomButtonText("免流量下载");
            } else {
                dialog.setBottomButtonText("停止下载");
                dialog.setTopButtonText("继续下载");
            }
        } else {
            dialog.setTipText("当前无Wi-Fi连接，继续播放可能会被运营商收取流量费用，是否继续？");
            if (isUnicomFlow || fromChainNet) {
                dialog.setTopButtonText("继续播放");
                dialog.setBottomButtonText("免流量播放");
            } else {
                dialog.setBottomButtonText("停止播放");
                dialog.setTopButtonText("继续播放");
            }
        }

        // The top button always confirms and the close button always cancels. The bottom button
        // opens the order flow when either flag is set and otherwise cancels.
        dialog.setButtonListener(new CommFlowDialog.ButtonListener() {
            @Override
            public void onTopClick() {
                //继续下载、播放
                CellularTipController.this.onConfirmClick();
            }

            @Override
            public void onBottomClick() {
                //免流量下载、播放
                if (isUnicomFlow || fromChainNet) {
                    //转跳联通购买界面
                    goToUnicomOrder();
                } else {
                    //停止下载、播放
                    CellularTipController.this.onCancelClick();
                }

            }

            @Override
            public void onCloseClick() {
                //停止下载、播放
                CellularTipController.this.onCancelClick();
            }
        });

    }

    /**
     * Works out which free-data offer applies and sends the matching entry statistic. The proxy
     * check comes first, so a device that passes both checks is treated as fromChainNet only. When
     * isUnicomMember is true, a statistic is sent only if isUnicomFlow was already true.
     */
    private void reportEntry() {
        if(isUnicomMember){
            if(isUnicomFlow) {
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 24));
            }
        }else{
            if (UnicomProxyChecker.getInstance(KGCommonApplication.getAppContext()).isProxyAvailable()) {
                fromChainNet = true;
                if ("继续下载".equals(continueType)) {
                    StatisticsSender.sendAsync(new TypedStatRequest(KGCommonApplication.getAppContext(), 26));
                } else if ("继续播放".equals(continueType)) {
                    StatisticsSender.sendAsync(new TypedStatRequest(KGCommonApplication.getAppContext(), 24));
                }
            } else if (!UnicomProxyManager.isUnicomProxyOn() && UnicomImsiUtils.isUnicomCard() && AppInfoUtils.getCarrierType(KGCommonApplication.getAppContext()) != 2) {
                // Reached only when the proxy is unavailable, the SIM proxy is off, isUnicomCard
                // is true and getCarrierType is not 2.
                isUnicomFlow = true;
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 24));

                if ("继续下载".equals(continueType)) {
                    CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_DOWNLOAD_TIP_SHOW));
                } else if ("继续播放".equals(continueType)) {
                    CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_PLAY_TIP_SHOW));
                }
            } else {
                // With neither offer available, both flags are reset so the dialog falls back to
                // the stop-download or stop-playback labels.
                isUnicomFlow = false;
                fromChainNet = false;
            }
        }


    }


    /**
     * 订购流量
     */
    private void goToUnicomOrder() {
        // pathValue becomes 4 for a download and 3 for playback on the isUnicomFlow path. It stays
        // 0 on the fromChainNet path or when continueType matches neither string.
        int pathValue = 0;
        if ("继续下载".equals(continueType)) {
            DebugLog.logDebug("Static", "stype = 93");
            if (isUnicomFlow) {
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 93));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_DOWNLOAD_TIP_BUY));
                pathValue = 4;
            } else if (fromChainNet) {
                StatisticsSender.sendAsync(new TypedStatRequest(KGCommonApplication.getAppContext(), 27));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.CHAINNET_DOWNLOAD_TIP_BUY));
            }
        } else if ("继续播放".equals(continueType)) {
            DebugLog.logDebug("Static", "stype = 80");
            if (isUnicomFlow) {
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 80));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_PLAY_TIP_BUY));
                pathValue = 3;
            } else if (fromChainNet) {
                StatisticsSender.sendAsync(new TypedStatRequest(KGCommonApplication.getAppContext(), 25));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.CHAINNET_PLAY_TIP_BUY));

            }
        }

        // The broadcast is sent whatever the flags are, carrying source 4, pathValue and
        // fromChainNet. Example: playback with isUnicomFlow sends path 3 and from_chainnet false.
        // The dialog is not dismissed here.
        Intent intent = new Intent("com.zaltatro.android.action_unicom_go_to_buy");
        intent.putExtra("unicom_source_key", 4);
        intent.putExtra("path_access_to_unicom", pathValue);
        //用于区分chainnet
        intent.putExtra("from_chainnet", fromChainNet);

        BroadcastHelper.sendBroadcast2(intent);
        // This extra statistic is sent after the broadcast and only on the isUnicomFlow path.
        if (isUnicomFlow) {
            StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 25));
        }
    }

    /**
     * 确认继续播放或下载当前歌曲/列表
     */
    private void onConfirmClick() {
        // Runs before okClickListener, so code in the listener already sees traffic protection
        // turned off.
        SettingPrefs.getInstance().setTrafficProtected(false);

        if (okClickListener != null) {
            // The view argument is always null, so the listener must not rely on it.
            okClickListener.onClick(null);
        }

        // Carrier-specific continue statistics are sent only for isUnicomFlow; the fromChainNet
        // path sends none here.
        if (isUnicomFlow) {
            if ("继续下载".equals(continueType)) {
                DebugLog.logDebug("Static", "stype = 87");
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 87));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_DOWNLOAD_TIP_CONTINUE));
            } else if ("继续播放".equals(continueType)) {
                DebugLog.logDebug("Static", "stype = 82");
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 82));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_PLAY_TIP_CONTINUE));
            }

        }

        // The generic continue event is sent for every user type, but only for downloads; playback
        // has no counterpart.
        if ("继续下载".equals(continueType)) {
            CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.DOWNLOAD_TIP_CONTINUE));
        }
    }

    /**
     * 取消继续播放或下载当前歌曲/列表
     */
    private void onCancelClick() {
        // The dialog is dismissed before the caller's cancel listener and the statistics run.
        dialog.dismiss();

        if (cancelClickListener != null) {
            cancelClickListener.onClick(null);
        }

        if (isUnicomFlow) {
            if ("继续下载".equals(continueType)) {
                DebugLog.logDebug("Static", "stype = 86");
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 86));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_DOWNLOAD_TIP_STOP));
            } else if ("继续播放".equals(continueType)) {
                DebugLog.logDebug("Static", "stype = 81");
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 81));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.UNICOM_PLAY_TIP_STOP));
            }

        }

        // As with confirming, the generic stop event exists only for downloads.
        if ("继续下载".equals(continueType)) {
            CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.DOWNLOAD_TIP_STOP));
        }
    }

    public void show() {
        // Shows the dialog only when the one held by currentDialogRef (normally this one, or a
        // newer controller's) is not already showing, and only when the context is not the
        // Application, since a dialog needs a window-owning context.
        if((currentDialogRef == null || currentDialogRef.get() == null || !currentDialogRef.get().isShowing()) && !(context instanceof Application)){
            dialog.show();

            //统计
           if ("继续下载".equals(continueType)) {
                // For a download, the generic DOWNLOAD_TIP_SHOW event is sent for every user type
                // after the flag-specific one; playback sends only the flag-specific event.
                if (isUnicomFlow) {
                    DebugLog.logDebug("Static", "stype = 85");
                    StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 85));
                } else if (fromChainNet) {
                    CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.CHAINNET_DOWNLOAD_TIP_SHOW));
                }
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.DOWNLOAD_TIP_SHOW));
            } else if ("继续播放".equals(continueType)) {
                if (isUnicomFlow) {
                    DebugLog.logDebug("Static", "stype = 79");
                    StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 79));
                } else if (fromChainNet) {
                    CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.CHAINNET_PLAY_TIP_SHOW));
                }

            }

        }

    }

    /**
     * May be null, in which case confirming only changes the setting and sends statistics.
     */
    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }


}
