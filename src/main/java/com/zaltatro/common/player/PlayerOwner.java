/*
 * Tracks which player component currently owns playback as a stack of owner codes, where the most
 * recently pushed owner is the current one. Each public operation either works on the local stack,
 * when isSupportProcess is true, or forwards to BackgroundServiceUtil, whose side answers through
 * the Locally methods. Every change to the stack notifies the static listeners list through
 * onChanged.
 */
package com.zaltatro.common.player;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.notification.NotificationListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * PlayerOwner是KgAudio、Kgfm、Kgringtone、Kgktv_ting、Kgktv_record之间的同步器
 *  
 */

public class PlayerOwner {
    private PlayerOwner() {
    }
    /**
     * Created on the first getInstance call; pushes and removes iterate it.
     */
    static ArrayList<NotificationListener> listeners;

    public static PlayerOwner getInstance() {
        if (listeners == null)
        	listeners = new ArrayList<NotificationListener>();
        
        return instance;
    }

    public int getCurrentOwner() {
        if ( KGCommonApplication.isSupportProcess() )
        {
            return getCurrentOwnerLocally();
        }else{
            return BackgroundServiceUtil.PlayerOwner_getCurrentOwner();
        }
    }

    /** The background service's binder answers from here. */
    public int getCurrentOwnerLocally() {
        // 0 is returned when no owner is stacked, and the isEmpty check keeps peek from throwing.
        int owner = 0;
        if (!owners.isEmpty()) {
            try {
                owner = owners.peek().intValue();
            } catch (EmptyStackException e) {
                // shall never happen
                e.printStackTrace();
            }
        }
        return owner;
    }

    public synchronized void pushOwner(int owner) {
        if ( KGCommonApplication.isSupportProcess())
        {
            pushOwnerLocally(owner);
        }else{
            BackgroundServiceUtil.PlayerOwner_pushOwner(owner);
        }
    }

    public synchronized void pushOwnerLocally(int owner) {
        try 
        {
            // Each code sits in the stack at most once, because pushing an existing one removes it
            // first so it moves to the top. Example: with [1, 3], pushing 1 removes index 0 to
            // give [3], then pushes, leaving [3, 1] with 1 current.
            int ind = owners.indexOf(owner);
            if (ind == -1) {
                owners.push(owner);
            } else {
                // remove(int) removes by position, hence the index lookup first.
                owners.remove(ind);
                owners.push(owner);
            }
            DebugLog.logInfo(tag, "pushOwner: " + owner);
            // A listener that throws ends this loop and the catch below discards the exception, so
            // later listeners are not called.
            for(NotificationListener callBack: listeners){
            	if(callBack != null)
            	    callBack.onChanged();
            }
        } catch (Exception e) {
        }
    }

    public synchronized void removeOwner(int owner) {
        if ( KGCommonApplication.isSupportProcess())
        {
            removeOwnerLocally(owner);
        }else{
            BackgroundServiceUtil.PlayerOwner_removeOwner(owner);
        }
    }

    public synchronized void removeOwnerLocally(int owner) {
        try 
        {
            // An owner not in the stack changes nothing and triggers no notification.
            int ind = owners.indexOf(Integer.valueOf(owner));
            if (ind != -1) {
                owners.remove(ind);
                DebugLog.logInfo(tag, "removeOwner: " + owner);
                for(NotificationListener  callBack: listeners){
                	if(callBack != null)
                	    callBack.onChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The top of the stack is the current owner; lower entries are earlier owners in push order.
     */
    private Stack<Integer> owners = new Stack<Integer>();

    private static PlayerOwner instance = new PlayerOwner();

    /** the player kind */
	public static final int OWNER_NONE = -1;
	public static final int OWNER_KGAUDIO = 0;
	public static final int OWNER_KGFM = 1;
    public static final int OWNER_KGRINGTONE = 2;
    public static final int OWNER_KGKTV_TING = 3;
    public static final int OWNER_KGKTV_RECORD = 4;
    public static final int OWNER_KGFANXING = 5;
    public static final int OWNER_KGMV = 6;
    public static final int OWNER_KGRINGTONE_MAKE = 7;

    /**
     * Maps an owner code to a label. Any code outside the listed constants, such as 8, also yields
     * none.
     */
    public static String ownerTypeName(int ownertype) {
        return ownertype == OWNER_NONE ? "none"
                : ownertype == OWNER_KGAUDIO ? "KgAudio"
                        : ownertype == OWNER_KGFM ? "Kgfm"
                                : ownertype == OWNER_KGRINGTONE ? "Kgringtone"
                                        : ownertype == OWNER_KGKTV_TING ? "Kgktv_ting"
                                                : ownertype == OWNER_KGKTV_RECORD ? "Kgktv_record"
                                                        : ownertype == OWNER_KGFANXING ? "Kgfanxing"
                                                                : ownertype == OWNER_KGMV ? "Kgmv" 
                                                                        : ownertype == OWNER_KGRINGTONE_MAKE ? "Kgringtone_make"
                                                                        : "none";

    }

    private static String tag = "PlayerOwner";


}
