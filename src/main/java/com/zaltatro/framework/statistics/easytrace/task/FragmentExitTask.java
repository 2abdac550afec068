/*
 * Records how the user left a screen. traceFragmentExit maps one of the exit-type constants to a
 * Chinese label and passes a new fragmentExit event carrying that label to
 * BackgroundServiceUtil.trace. When the payload is assembled, the base keys come first, then a
 * fixed "ehc" of "-1", then the label under "svar1".
 */
package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

public class FragmentExitTask extends ItemTraceEvent{

    private String listType;
    /**
     * Exit-type codes accepted by traceFragmentExit; each maps to the label named in its trailing
     * comment.
     */
    public static final int TITLE = 1;//标题栏
    public static final int KEYBACK = 2;//物理按键
    public static final int KEYBACK_RECOV = 3;//返回键恢复
    public static final int LEFT = 4;//界面左滑
    public static final int RIGHT = 5;//界面右滑
    public static final int PLAY_RIGHT = 6;//播放页右滑
    public static final int PLAY_LEFT = 7;//播放页左滑
    public static final int PLAY_BACK = 8;//播放页返回键


    /**
     * Uses the application context, so callers need no Context of their own.
     */
    public FragmentExitTask(EasyTraceEvents item,String listType){
        super(KGCommonApplication.getAppContext(), item);
        this.listType = listType;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.put("ehc","-1");
        mKeyValueList.put("svar1", listType);
    }

    /**
     * An unknown type matches no case and falls to default, which still sends an event with an
     * empty svar1; for example, traceFragmentExit(9) traces the label "".
     */
    public static void traceFragmentExit(int type) {
        String statusText = "";
        switch (type){
            case  TITLE:
                statusText = "标题栏";
                break;
            case KEYBACK:
                statusText = "返回键退出";
                break;
            case KEYBACK_RECOV:
                statusText = "返回键恢复";
                break;
            case LEFT:
                statusText = "界面左滑";
                break;
            case RIGHT:
                statusText = "界面右滑";
                break;
            case PLAY_RIGHT:
                statusText = "播放页右滑";
                break;
            case PLAY_LEFT:
                statusText = "播放页左滑";
                break;
            case PLAY_BACK:
                statusText = "播放页返回键";
                break;
            default:
                break;
        }
        BackgroundServiceUtil.trace(new FragmentExitTask(EasyTraceEvents.fragmentExit, statusText));
    }
}
