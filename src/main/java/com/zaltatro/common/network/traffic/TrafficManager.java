/*
 * Tracks network activity for this app's uid per traffic category, and samples how many bytes the
 * uid received on each network type. Callers wrap each transfer in beginTraffic and endTraffic.
 * When the last end arrives, the record's bytes are handed to another active record of the same
 * base type, dropped, or reported 1000 ms later on a background HandlerThread. flowSeq rises on
 * every begin and every scheduled report, so a delayed report that newer activity has overtaken is
 * skipped. While any record is active, a repeating 15-second message passes the received-byte
 * delta per network type to the listener.
 */
package com.zaltatro.common.network.traffic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.task.NetTrafficTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TrafficManager
{

	/**
	 * Eager singleton; the protected constructor still lets subclasses be created.
	 */
	private static TrafficManager instance = new TrafficManager();

	/**
	 * Holds one record per TrafficType, created on first begin and never removed; its monitor also
	 * guards reportPending, flowSeq and every record's state.
	 */
	private HashMap<TrafficType, TrafficRecord> trafficMap = new HashMap<TrafficType, TrafficRecord>();

	/**
	 * Null until start(); while null, updateNetFlow does nothing and beginRecord schedules no
	 * sampling.
	 */
	private TrafficHandler handler;//post uid traffic data ever 15s when has traffic

	/**
	 * True while a periodic sampling message (what 2) is queued, so repeated begins don't stack
	 * duplicate messages.
	 */
	private boolean reportPending;

	/**
	 * Network type name at the previous sample; the next sample's byte delta is charged to it.
	 */
	private String lastNetType;

	/**
	 * Uid received-byte count at the previous sample, the baseline for the next delta.
	 */
	private long lastRxBytes;

	/**
	 * A delayed report runs only if this still equals the value it was tagged with, so any begin
	 * within the 1 s delay cancels it.
	 */
	private int flowSeq;//traffic tag

	/**
	 * Never cleared once set. Until start() sets it, begins and ends are forwarded to
	 * CommonServiceUtil instead of being tracked here.
	 */
	private boolean started;

	private Object netLock = new Object();

	protected TrafficManager()
	{

	}

	public static TrafficManager getInstance()
	{
		return instance;
	}

	/**
	 * Stops queued work, takes one last byte sample and quits the handler thread; the handler
	 * reference is kept.
	 */
	public void release()
	{
		if (this.handler != null)
		{
			handler.cancelMessages();
			// Sampling happens before the looper quits, so bytes since the last tick are still
			// charged to the last network type.
			updateNetFlow();
			handler.getLooper().quit();
			synchronized (trafficMap)
			{
				// Cleared so that the first begin after a later start() queues the periodic sample
				// again.
				reportPending = false;
			}
		}
	}

	/**
	 * Can be called again; any previous handler thread is released first and a fresh thread and
	 * byte baseline are created.
	 */
	public void start()
	{
		if (this.handler != null)
		{
			release();
		}
		this.started = true;

		HandlerThread thread = new HandlerThread("traffic");
		thread.start();
		this.handler = new TrafficHandler(thread.getLooper());

		lastRxBytes = UidTraffic.getRxBytes();
		lastNetType = NetworkUtils.getNetworkTypeName(KGCommonApplication.getAppContext());
	}

	public void beginTraffic(TrafficType trafficType)
	{
		beginRecord(trafficType);
	}

	public void endTraffic(TrafficType trafficType, long contentBytes)
	{
		// Ends are always counted so they balance the begins, even before the application is initialized.
		endRecord(trafficType, contentBytes);
	}

	/**
	 * Marks every active record pendingEnd, so its eventual end isn't reported and its next enter
	 * takes a new baseline; then samples bytes at once.
	 */
	public void flush()
	{
		synchronized (trafficMap)
		{

			Iterator<TrafficType> itr = trafficMap.keySet().iterator();
			while (itr.hasNext())
			{
				TrafficType type = itr.next();
				TrafficRecord traffic = trafficMap.get(type);
				traffic.markPendingEnd();
			}
		}
		updateNetFlow();
	}

	/**
	 * Only the first begin on an idle record reconciles it with the others; nested begins just
	 * raise its count.
	 */
	private void beginRecord(TrafficType trafficType)
	{
		boolean hasConflict = false;
		synchronized (trafficMap)
		{
			// Bumping the sequence invalidates any report that is scheduled but hasn't run yet.
			this.flowSeq++;
			if (handler != null)
			{
				handler.scheduleUpdate();
			}

			if (!trafficMap.containsKey(trafficType))
			{
				trafficMap.put(trafficType, new TrafficRecord(trafficType));
			}
			TrafficRecord traffic = trafficMap.get(trafficType);

			if (traffic.isIdle())
			{

				if (!started)
				{//before init or started
					CommonServiceUtil.recordTraffic(trafficType);
				}
				else
				{
					Iterator<TrafficType> itr = trafficMap.keySet().iterator();
					while (itr.hasNext())
					{
						TrafficType type = itr.next();
						if (type != trafficType)
						{
							TrafficRecord old = trafficMap.get(type);

							// DOWNLOAD and PROTOCOL share a base type. A finished idle sibling's
							// baseline and content are pulled in, so the new transfer's window
							// starts at the earlier snapshot.
							if (old.matchesType(trafficType))
							{
								if (old.isIdle())
								{
									if (!old.isFresh())
									{//old has finished 
										traffic.mergeFrom(old);
										old.reset();
									}
								}
							}
							else
							{
								// Another category is active at the same time, so the bytes can't
								// be split between them. After enter, every active record, this
								// one included, is marked pendingEnd.
								if (!old.isIdle())
								{//may unexpected, but it is possible
									hasConflict = true;
								}
								else
								{
									// An idle unrelated record left with a baseline is cleared so
									// it starts fresh next time.
									if (!old.isFresh())
									{

										old.reset();
									}
								}
							}
						}

					}

				}
			}

			// The merge happens before enter. Because the merged startTime is already at least 0,
			// enter keeps that earlier baseline instead of taking a new one.
			traffic.enter();

			if (hasConflict)
			{
				Iterator<TrafficType> itr = trafficMap.keySet().iterator();
				while (itr.hasNext())
				{
					TrafficType type = itr.next();
					TrafficRecord old = trafficMap.get(type);
					if (!old.isIdle())
					{
						old.markPendingEnd();
					}
				}
			}
		}
	}

	/**
	 * An end for a type that never began is ignored; exit returns true only when the nesting count
	 * drops to zero.
	 */
	private synchronized void endRecord(TrafficType trafficType, long contentBytes)
	{
		synchronized (trafficMap)
		{
			if (!trafficMap.containsKey(trafficType))
			{
				return;
			}

			TrafficRecord traffic = trafficMap.get(trafficType);
			boolean clear = traffic.exit(contentBytes);

			if (clear)
			{

				if (started)
				{

					// If another record is still active, a same-base-type record takes this one's
					// bytes and baseline; an unrelated one causes this record to be dropped.
					// Either way nothing is scheduled.
					Iterator<TrafficType> itr = trafficMap.keySet().iterator();
					while (itr.hasNext())
					{
						TrafficType type = itr.next();
						TrafficRecord old = trafficMap.get(type);
						if (!old.isIdle())
						{
							if (!old.matchesType(trafficType))
							{//may unexpected, but it is possible
								traffic.reset();

								return;
							}
							else
							{
								assert (traffic != old);
								old.mergeFrom(traffic);
								traffic.reset();
								return;
							}
						}

					}
					// Records marked pendingEnd, or whose content count went negative, are
					// discarded instead of reported.
					if (traffic.canReport())
					{
						scheduleReport(traffic.getType());// only report for protocol and download traffic
					}
					else
					{
						traffic.reset();
					}
				}
				else
				{
					// Before start(), the content count goes to CommonServiceUtil and the record
					// is cleared at once.
					CommonServiceUtil.recordTrafficBytes(trafficType, traffic.getContentBytes());
					traffic.reset();
				}
			}
		}
	}

	/**
	 * Sends only when the current network type is known and the category is PROTOCOL or DOWNLOAD;
	 * the statistics task is sent asynchronously.
	 */
	private void reportTraffic(final TrafficType trafficType, long contentKB, long flowKB)
	{
		Context context = KGCommonApplication.getAppContext();

		String nettype = NetworkUtils.getNetworkTypeName(context);
		if (!TextUtils.isEmpty(nettype) && !"unknown".equalsIgnoreCase(nettype))
		{
			if (trafficType == TrafficType.TRAFFIC_PROTOCOL || trafficType == TrafficType.TRAFFIC_DOWNLOAD)
			{// only report for protocol and download traffic
				StatisticsSender.sendAsync(new NetTrafficTask(context, nettype, contentKB, flowKB));
			}
		}
	}

	/**
	 * The report message carries the freshly bumped sequence value, so only a report with no later
	 * begin or schedule survives.
	 */
	private void scheduleReport(TrafficType trafficType)
	{
		this.flowSeq++;
		handler.sendDelayedReport(trafficType, flowSeq);
	}

	/**
	 * Runs on the handler thread 1 s after the last end. flowKB is the uid's bytes received since
	 * the record's baseline, not a time.
	 */
	private void reportDelayed(TrafficType trafficType, int flowSeqRecord)
	{
		synchronized (trafficMap)
		{
			if (flowSeqRecord == flowSeq && trafficMap.containsKey(trafficType))
			{

				TrafficRecord traffic = trafficMap.get(trafficType);

				long contentKB = traffic.getContentBytes() / 1024;
				long flowKB = traffic.getDuration() / 1024;

				// The record is cleared whether or not the thresholds pass.
				traffic.reset();

				// Example: content 600 KB with flow 650 KB is reported; content 600 with flow 550,
				// or content 400, is dropped.
				if (contentKB > 500 && flowKB >= contentKB)
				{//used 1KB at least for 1KB protocol request
					reportTraffic(trafficType, contentKB, flowKB);
				}
			}
		}
	}

	/**
	 * The delta is charged to the type seen at the previous sample. Both branches test only the
	 * previous type, so the current type is used solely as the next baseline. Example: previous
	 * wifi at 10,000 bytes, now 15,000 gives the listener ("wifi", 5000).
	 */
	private void updateNetFlow()
	{

		if (handler != null)
		{

			String onceNetType = null;
			long onceNetFlow = -1;

			synchronized (netLock)
			{

				long nowNetFlow = UidTraffic.getRxBytes();
				long newFlow = nowNetFlow - lastRxBytes;

				String netType = NetworkUtils.getNetworkTypeName(KGCommonApplication.getAppContext());
				boolean lastInvalidNet = isUnknownNet(lastNetType);
				if (!isUnknownNet(netType))
				{
					if (!lastInvalidNet)
					{
						onceNetType = lastNetType;
						onceNetFlow = newFlow;
					}
				}
				else
				{

					if (!lastInvalidNet)
					{
						onceNetType = lastNetType;
						onceNetFlow = newFlow;
					}
				}

				// The baseline always advances, even when the delta is dropped, so bytes from an
				// unknown period are never charged later.
				lastRxBytes = nowNetFlow;
				lastNetType = netType;
			}

			// Zero and negative deltas are skipped, as is an unknown type.
			if (!isUnknownNet(onceNetType) && onceNetFlow > 0)
			{
				DebugLog.logDebug("traffic", "update " + onceNetType + " bytes " + onceNetFlow);

				if (listener != null)
				{
					listener.onFlowUpdate(onceNetType, onceNetFlow);
				}
			}
		}
	}

	private static boolean isUnknownNet(String netType)
	{
		return TextUtils.isEmpty(netType) || "unknown".equalsIgnoreCase(netType);
	}

	/**
	 * what 1 is a delayed report with the type in obj and the sequence in arg1; what 2 is the
	 * periodic byte sample.
	 */
	protected class TrafficHandler extends Handler
	{

		public TrafficHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (msg.obj instanceof TrafficType)
				{
					reportDelayed((TrafficType) msg.obj, msg.arg1);
				}
				break;
			case 2:
				updateNetFlow();
				// Sampling repeats every 15 s only while some record is active.
				checkAndReschedule();
				break;
			}
		}

		public void cancelMessages()
		{
			removeMessages(1);
			removeMessages(2);
		}

		public void sendDelayedReport(TrafficType trafficType, int flowSeq)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.obj = trafficType;
			msg.arg1 = flowSeq;
			sendMessageDelayed(msg, 1000);
		}

		/**
		 * Called from beginRecord while it already holds the trafficMap monitor; Java monitors are
		 * re-entrant.
		 */
		public void scheduleUpdate()
		{
			synchronized (trafficMap)
			{
				if (!reportPending)
				{
					reportPending = true;
					sendEmptyMessageDelayed(2, 15 * 1000);
				}
			}
		}

		/**
		 * When all records are idle, the cycle stops and reportPending is cleared, so the next
		 * begin restarts it.
		 */
		private void checkAndReschedule()
		{
			synchronized (trafficMap)
			{

				if (allIdle(trafficMap))
				{
					//reset traffic
					reportPending = false;
				}
				else
				{//continue check
					if (!reportPending)
					{
						reportPending = true;
					}
					sendEmptyMessageDelayed(2, 15 * 1000);
				}
			}
		}

		/**
		 * Returns true for an empty map.
		 */
		private boolean allIdle(HashMap<TrafficType, TrafficRecord> mTraffics)
		{
			boolean allTraf = true;
			for (Map.Entry<TrafficType, TrafficRecord> entry : mTraffics.entrySet())
			{
				if (!entry.getValue().isIdle())
				{
					allTraf = false;
					break;
				}
			}
			return allTraf;
		}
	}

	public interface FlowListener
	{

		/**
		 * Receives the network type name and the bytes received on it since the previous sample.
		 */
		public void onFlowUpdate(String nettype, long onceFlow);
	}

	/**
	 * While null, flow updates are only logged.
	 */
	private FlowListener listener;
}
