/*
 * Forwards both WebRTC statistics formats, unchanged, to one listener: legacy StatsReport arrays
 * from the StatsObserver callback and RTCStatsReport objects from the collector callback.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.assistance.MeetingStatsListener;

import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public final class StatsReportForwarder implements StatsObserver, RTCStatsCollectorCallback
{
	public final MeetingStatsListener listener;

	public StatsReportForwarder(final MeetingStatsListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onComplete(final StatsReport[] report)
	{
		this.listener.onLegacyStats(report);
	}

	@Override
	public void onStatsDelivered(final RTCStatsReport report)
	{
		this.listener.onStatsReport(report);
	}
}
