/*
 * Coordinates players so that starting one asks the others to stop. Components implement
 * StopListener and register in the singleton's members list. askOtherStop calls onStopRequested on
 * every other registered member, then sendAskStop forwards the request through CallbackRelay or
 * BackgroundServiceUtil depending on isSupportProcess. notifyMembers is the entry that stops all
 * local members for a request carrying another instance's hash.
 */
package com.zaltatro.common.player;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CallbackRelay;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;

public class PlayControl
{

    private final String tag="PlayControl";

    private PlayControl()
    {
    }
    
    public static PlayControl getInstance()
    {
		if (instance == null) {
			instance = new PlayControl();
		}
		return instance;
    }


    public void registerMember(StopListener pcp)
    {
        int i=0;
        // Duplicates are detected by reference. On a match the loop breaks with i below size, so
        // the add below is skipped.
        for( ;i<members.size();i++)
        {
            if(members.get(i)==pcp)
            {
                try 
                {
                    DebugLog.logDebug(tag, "registMembers but has same : "+pcp.getClass().getName() + " :"+pcp.hashCode());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if(i==members.size())
        {
            members.add(pcp);	
            DebugLog.logDebug(tag, "registMembers add success : "+pcp.getClass().getName() + " :"+pcp.hashCode());
        }
    }
    public void unregisterMember(StopListener pcp)
    {
        members.remove(pcp);
        DebugLog.logDebug(tag, "removeMembers = "+pcp.getClass().getName() + " :"+pcp.hashCode());
    }

    public void askOtherStop(StopListener pcp)
    {
        DebugLog.logDebug(tag,"askOtherStop from = "+pcp.getClass().getName() + " :"+pcp.hashCode());
    	
        StopListener cur;
        for(int i=0;i<members.size();i++)
        {
            cur=members.get(i);
			// The requester is never asked to stop itself.
			if (cur != pcp) {
			        boolean check = shouldAskStop(pcp, cur);
				if (check) {
	                DebugLog.logDebug(tag, "PlayControl send askStop event to = "
	                        + cur.getClass().getName() + ", hashCode = "
	                        + cur.hashCode());
					cur.onStopRequested(this);
			        } else {
			            DebugLog.logDebug(tag, "CheckKTVPlayerManager cur = "
			                    + cur.getClass().getName() + ", hashCode = "
			                    + cur.hashCode() + ", Check = false");
			        }
			}
        }
        // Sent after the local loop whatever the members are, even when the list is empty.
        sendAskStop();
    }
    
    public void sendAskStop(){
        if( KGCommonApplication.isSupportProcess() )
        {
            CallbackRelay.notifyInstance(this);
        }else{
            BackgroundServiceUtil.playControl_askOtherStop(this);
        }
    	
    }
    public void notifyMembers(int fromhash)
    {
        // If fromhash equals this instance's hashCode nothing happens. For any other value every
        // member, with no exclusion, gets onStopRequested.
        if(this.hashCode()!=fromhash)
        {
            for(int i=0;i<members.size();i++)
            {
                StopListener cur=members.get(i);
                cur.onStopRequested(this);
            }
        }
    }
    
    // two instances of the same KTV service class never stop each other
    private boolean shouldAskStop(StopListener listener1, StopListener listener2) {
    	// Null listeners always get true. False requires both class names to be equal and to
    	// contain the package string, e.g. two objects of one class in that package.
    	if (listener1 != null && listener2 != null) {
    		String name1 = listener1.getClass().getName();
    		String name2 = listener2.getClass().getName();
    		if (name1.equals(name2) && name1.contains("com.zaltatro.ktv.framework.service") && name2.contains("com.zaltatro.ktv.framework.service")) {
    			return false;
    		}
    	}
    	return true;
    }

    protected ArrayList<StopListener> members = new ArrayList<StopListener>();

    
    private static PlayControl instance = null;

}
