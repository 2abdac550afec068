/*
 * Delivers state updates to registered listeners on its own background thread. The constructor
 * starts a HandlerThread and binds a DispatchHandler to its looper. dispatchState wraps its
 * arguments in a StateMessage and posts it, so callers return at once and listeners run in posting
 * order on that single thread. Subclasses decide how each listener is called through onDispatch,
 * which may throw RemoteException.
 */
package com.zaltatro.common.player.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class StateDispatcher<T> {

	/**
	 * Carries one update to listeners; the three-argument dispatchState leaves data null, and the
	 * one-argument form leaves what, extra and data at zero and null.
	 */
	public class StateMessage {
		public int state;
		public int what;
		public int extra;
		public String data;

		public StateMessage(int state) {
			this.state = state;
		}

		public StateMessage(int state, int what, int extra, String data) {
			this.state = state;
			this.what = what;
			this.extra = extra;
			this.data = data;
		}
	}

	/**
	 * Holds listeners that are not IInterface objects; the lock on this list also guards
	 * binderListeners.
	 */
	private List<T> listeners = new ArrayList<T>();
	private DispatchHandler handler;
	private HandlerThread thread;
	/**
	 * Keys remote listeners by their binder, so registering another proxy for the same binder
	 * replaces the earlier entry instead of adding a second one.
	 */
	private HashMap<IBinder, T> binderListeners;

	public StateDispatcher() {
		thread = new HandlerThread("StateDispatcher");
		thread.start();
		handler = new DispatchHandler(thread.getLooper());
		binderListeners = new HashMap<IBinder, T>();
	}

	public void dispatchState(int state) {
		handler.obtainMessage(DispatchHandler.MSG_DISPATCH_STATE,
				new StateMessage(state)).sendToTarget();
	}

	public void dispatchState(int state, int what, int extra) {
		handler.obtainMessage(DispatchHandler.MSG_DISPATCH_STATE,
				new StateMessage(state, what, extra, null)).sendToTarget();
	}

	public void dispatchState(int state, int what, int extra, String data) {
		handler.obtainMessage(DispatchHandler.MSG_DISPATCH_STATE,
				new StateMessage(state, what, extra, data)).sendToTarget();
	}

	private class DispatchHandler extends Handler {

		private DispatchHandler(Looper looper) {
			super(looper);
		}

		public static final int MSG_DISPATCH_STATE = 0x1000;
		public static final int MSG_ADD_LISTENER = 0x1001;
		public static final int MSG_REMOVE_LISTENER = 0x1002;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISPATCH_STATE:
				synchronized (listeners) {
					// Catches each RemoteException per listener, so one failing callback does not
					// stop delivery to the rest; plain listeners are notified before binder
					// listeners.
					for (T listener : listeners) {
						try {
							onDispatch(listener, (StateMessage) msg.obj);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					Set<IBinder> sets = binderListeners.keySet();
					for (IBinder key : sets) {
						try {
							T listener = binderListeners.get(key);
							if(listener != null){
								onDispatch(listener, (StateMessage) msg.obj);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case MSG_ADD_LISTENER:
				synchronized (listeners) {
					DebugLog.logDebug("StateDispatcher", "add listener:" + msg.obj);
					
					// IInterface objects are keyed by asBinder(), and plain objects are added only
					// if the list does not already contain them, so adding the same listener twice
					// leaves one entry.
					if(msg.obj instanceof IInterface){
						IBinder b = ((IInterface)msg.obj).asBinder();
						binderListeners.put(b, (T)msg.obj);
					}else if(!listeners.contains(msg.obj)){
						listeners.add((T)msg.obj);
					}
					
					DebugLog.logDebug("StateDispatcher", "listeners:size=" + (binderListeners.size()+listeners.size()));
				}
				break;
			case MSG_REMOVE_LISTENER:
				synchronized (listeners) {
					DebugLog.logDebug("StateDispatcher", "remove listener:" + msg.obj);
					
					// Removal follows the same split as adding, because a remote listener lives in
					// the map and is found by its binder rather than by the object passed in.
					if(msg.obj instanceof IInterface){
						IBinder b = ((IInterface)msg.obj).asBinder();
						binderListeners.remove(b);
					}else{
						listeners.remove(msg.obj);
					}
					
					DebugLog.logDebug("StateDispatcher", "listeners:size=" + (binderListeners.size()+listeners.size()));
				}
				break;
			}
		}
	}

	/**
	 * Runs on the dispatch thread with the listener lock held, once per listener for each posted
	 * StateMessage.
	 */
	protected abstract void onDispatch(T listener, StateMessage state)
			throws RemoteException;
}
