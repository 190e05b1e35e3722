/*
 * Extracts the latest video send RTT and a receive bandwidth estimate from WebRTC "ssrc" stats
 * reports. Its package-private fields are read by BandwidthIndicator, and they keep their values
 * between reports. Bandwidth comes from the change in the cumulative bytesReceived counter since
 * the previous receive report, so the first report measures everything counted so far.
 */
package com.dorvano.client.dependencies.webrtc.util;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsReport;

public class StatsResult {
    /**
     * sentRtt keeps its last valid value when a report lacks one; recvTotalBytesReceived is the
     * previous cumulative counter.
     */
    int sentRtt;      // main latency indicator
    double recvAvailableBandwidth;  // main bandwidth indicator
    double recvTotalBytesReceived;  // used to obtain bandwidth
    public void updateVideoInfo(StatsReport report) {
        Map<String, String> reportMap = getReportMap(report);
        String codecName = reportMap.get("googCodecName");
        String mediaType = reportMap.get("mediaType");
        // Only video reports that carry a codec name are used; the "_send" or "_recv" suffix of
        // the id selects which value is updated.
        if (codecName != null && mediaType != null && mediaType.equals("video")) {
            if (report.id.endsWith("_send")) {
                int rtt = tryParseInt(reportMap.get("googRtt"));
                if (rtt != -1) {
                    sentRtt = rtt;
                }
            } else if (report.id.endsWith("_recv")) {
                double bytesReceived = tryParseDouble(reportMap.get("bytesReceived"));
                if (bytesReceived != -1.0) {
                    // For example, 640000 new bytes give 640000 / 1024 * 8 / 5 = 1000.
                    recvAvailableBandwidth = (bytesReceived - recvTotalBytesReceived )/ (1024) * 8 / 5.0; // kbit/s over a 5 s interval
                    recvTotalBytesReceived = bytesReceived;
                }
            }
        }
    }

    /**
     * If a name appears twice, the later value overwrites the earlier one.
     */
    private static Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    /**
     * Returns -1 for a missing or unparsable value, so a genuine -1 is treated as missing.
     */
    private static double tryParseDouble(String value)
    {
        if (value == null)
            return -1.0;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return -1.0;
        }
    }

    private static int tryParseInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
