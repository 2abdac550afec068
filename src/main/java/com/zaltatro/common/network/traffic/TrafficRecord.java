/*
 * Keeps one category's nesting count, accumulated content bytes and a snapshot of the uid's
 * received bytes taken when activity starts. getDuration returns the bytes received since that
 * snapshot. Once any negative count is supplied, contentBytes stays at -1 until reset, which
 * blocks reporting.
 */
package com.zaltatro.common.network.traffic;

public class TrafficRecord
{

	private long contentBytes;

	/**
	 * -1 means no baseline has been taken; isFresh relies on this.
	 */
	private long startTime = -1;

	private int activeCount;

	/**
	 * Set only while active. It makes canReport false and forces a new baseline on the next enter
	 * from idle.
	 */
	private boolean pendingEnd;

	private TrafficType type;

	public TrafficRecord(TrafficType trafficType)
	{
		this.type = trafficType;
	}

	public TrafficType getType()
	{
		return type;
	}

	public void markPendingEnd()
	{
		if (activeCount > 0)
		{
			pendingEnd = true;
		}
	}

	public boolean canReport()
	{
		return !pendingEnd && contentBytes >= 0;
	}

	public boolean isIdle()
	{
		return activeCount == 0;
	}

	public void reset()
	{
		assert (activeCount == 0);
		pendingEnd = false;
		contentBytes = 0;
		startTime = -1;
	}

	public boolean isFresh()
	{
		return activeCount == 0 && startTime < 0;
	}

	public boolean matchesType(TrafficType trafficType)
	{
		// toBaseType maps DOWNLOAD to PROTOCOL, so those two types match each other.
		return type == trafficType || toBaseType(type) == toBaseType(trafficType);
	}

	public void mergeFrom(TrafficRecord traffic)
	{
		assert (matchesType(traffic.getType()) && traffic.startTime >= 0);
		if (!matchesType(traffic.getType()) || traffic.startTime < 0)
		{
			return;
		}

		// Keeps the earlier snapshot, which widens the window to cover both records.
		if (startTime < 0 || traffic.startTime < startTime)
		{
			startTime = traffic.startTime;
		}

		if (contentBytes >= 0)
		{
			long content = traffic.getContentBytes();
			if (content < 0)
			{
				contentBytes = -1;
			}
			else
			{
				contentBytes += content;
			}
		}
	}

	public void enter()
	{
		if (activeCount == 0)
		{
			// A record marked pendingEnd drops its old totals and baselines afresh, so the
			// startTime check below is then skipped.
			if (pendingEnd)
			{
				pendingEnd = false;
				contentBytes = 0;
				startTime = UidTraffic.getRxBytes();
			}
			if (startTime < 0)
			{
				contentBytes = 0;
				startTime = UidTraffic.getRxBytes();
			}
		}
		activeCount++;
	}

	public boolean exit(long contentBytes)
	{
		if (this.contentBytes >= 0)
		{
			if (contentBytes < 0)
			{
				this.contentBytes = -1;
			}
			else
			{

				this.contentBytes += contentBytes;
			}
		}

		// Extra exits at count zero still add content but return false and never push the count
		// below zero.
		if (activeCount > 0 && --activeCount == 0)
		{
			return true;
		}

		return false;
	}

	public long getContentBytes()
	{
		return contentBytes;
	}

	/**
	 * Example: snapshot 1,000,000 and current count 1,512,000 give 512,000.
	 */
	public long getDuration()
	{
		long now = UidTraffic.getRxBytes();
		return now - startTime;
	}

	public static TrafficType toBaseType(TrafficType trafficType)
	{
		return trafficType == TrafficType.TRAFFIC_DOWNLOAD ? TrafficType.TRAFFIC_PROTOCOL : trafficType; //clear download type
	}

}
