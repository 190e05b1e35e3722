/*
 * Turns WebRTC stats reports into a connection grade and a bandwidth usage percentage for one
 * listener. Each updateStats call first pulls the latest video round-trip time and received
 * bitrate into a StreamStats record, then grades the link as GOOD, BAD or CRITICAL from those two
 * numbers, feeds the bitrate into a three-slot moving average and expresses that average as a
 * percentage of 600 kbit/s. The listener is held weakly and receives the percentage together with
 * whether the reported grade changed.
 */
package com.dorvano.assistance;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.roots.AudioComponent;

import org.webrtc.StatsReport;

public final class BandwidthEstimator extends AudioComponent {
    /**
     * Ring buffer of the last three kbps samples; sumBandwidth always equals their total.
     */
    private final double[] samples;
    private final double targetRatio = 75;
    private final int windowSize = 1;
    private final double maxKbps = 600;
    private double sumBandwidth = 0;
    private double averageBandwidth;
    private int sampleIndex;
    private int sampleCount;
    private double totalBandwidth;
    private WeakReference<BandwidthListener> listener;
    /**
     * Grade from the previous update, used for streak counting; quality2 holds the last grade
     * flagged to the listener as changed.
     */
    private ConnectionQuality quality = ConnectionQuality.GOOD;
    private double usagePercent;
    private int qualityStreak = 0;
    public ConnectionQuality quality2;
    private final StreamStats stats;

    public BandwidthEstimator() {
        // Seed value 600 * 75 / 100 = 450 kbps, filled into all three slots so the first averages
        // start from 450 rather than 0.
        double bandwidth = (maxKbps * targetRatio) / 100;
        samples = new double[3];
        quality2 = quality;
        usagePercent = 35;
        sampleIndex = 1;
        Arrays.fill(samples, bandwidth);
        sumBandwidth = samples.length * bandwidth;
        sampleCount = 1;
        totalBandwidth = bandwidth;
        stats = new StreamStats();
    }

    public final double getAverageBandwidth() {
        return sampleCount == 0 ? 0.0 : averageBandwidth;
    }

    @Override
    public final String getTagName() {
        return "BandwidthIndicator";
    }

    public final void setListener(CallActivity callActivity) {
        listener = new WeakReference<>(callActivity);
    }

    public final void updateStats(StatsReport[] reports) {
        boolean hasChanged = false;

        for (StatsReport report : reports) {
            // Only ssrc reports with a codec name and mediaType video are read; other reports are
            // skipped.
            if (report.type.equals("ssrc")) {
                StreamStats stats = this.stats;
                HashMap<String, String> values = new HashMap<>();
                for (StatsReport.Value value : report.values) {
                    values.put(value.name, value.value);
                }
                String codecName = values.get("googCodecName");
                String mediaType = values.get("mediaType");
                if (codecName != null && mediaType != null && mediaType.equals("video")) {
                    if (report.id.endsWith("_send")) {
                        String rttText = values.get("googRtt");
                        int rtt;
                        // A missing or unparsable googRtt becomes -1 and leaves the previous
                        // stats.rtt in place.
                        if (rttText != null) {
                            try {
                                rtt = Integer.parseInt(rttText);
                            } catch (NumberFormatException e) {
                                rtt = -1;
                            }
                        } else {
                            rtt = -1;
                        }
                        if (rtt != -1) {
                            stats.rtt = rtt;
                        }
                    } else if (report.id.endsWith("_recv")) {
                        String bytesText = values.get("bytesReceived");
                        double bytesReceived;
                        if (bytesText != null) {
                            try {
                                bytesReceived = Double.parseDouble(bytesText);
                            } catch (NumberFormatException e) {
                                bytesReceived = -1.0;
                            }
                        } else {
                            bytesReceived = -1.0;
                        }
                        // Same -1 sentinel for bytesReceived; on success a delta of 250000 bytes
                        // gives 250000 / 1024 * 8 / 5 ≈ 390.6 kbps.
                        if (bytesReceived != -1.0) {
                            // bytes received since the previous report, converted to kbit/s
                            stats.receiveKbps = (bytesReceived - stats.lastBytesReceived) / 1024.0 * 8.0 / 5.0;
                            stats.lastBytesReceived = bytesReceived;
                        }
                    }
                }
            }
        }

        StreamStats current = stats;
        // Returns before grading while there is no received bitrate, leaving quality, streak,
        // average and listener untouched.
        if (current.receiveKbps == 0.0) {
            return;
        }

        ConnectionQuality newQuality = ConnectionQuality.GOOD;
        int rtt = current.rtt;
        double kbps = current.receiveKbps;
        // Bitrate grading: below 300 kbps is BAD, below 150 CRITICAL, so 200 kbps gives BAD.
        if (kbps > 0.0 && kbps < 300) {
            newQuality = ConnectionQuality.BAD;
        }

        if (kbps > 0.0 && kbps < 150) {
            newQuality = ConnectionQuality.CRITICAL;
        }

        // RTT then overrides: above 500 raises GOOD to BAD, above 1000 forces CRITICAL, so 200
        // kbps with RTT 1200 gives CRITICAL.
        if (rtt > 500 && newQuality != ConnectionQuality.CRITICAL) {
            newQuality = ConnectionQuality.BAD;
        }

        if (rtt > 1000) {
            newQuality = ConnectionQuality.CRITICAL;
        }

        ConnectionQuality quality = this.quality;
        ConnectionQuality good = ConnectionQuality.GOOD;
        // The streak resets on a move between GOOD and any non-GOOD grade; staying put or moving
        // between BAD and CRITICAL counts up.
        if (quality == good && newQuality != good) {
            this.qualityStreak = 0;
        } else if (quality != good && newQuality == good) {
            this.qualityStreak = 0;
        } else {
            this.qualityStreak++;
        }

        double percent = 0.0;
        if (kbps > -1.0 && kbps >= 0.0) {
            this.sampleCount++;
            this.totalBandwidth += kbps;
            // ring buffer of the latest samples with a running sum
            int slot = (this.sampleIndex - this.windowSize) % this.samples.length;
            this.sumBandwidth = kbps - this.samples[slot] + this.sumBandwidth;
            this.averageBandwidth = this.sumBandwidth / (double) this.samples.length;
            percent = 100.0;
            double usage = Math.min(100.0, this.averageBandwidth * 100.0 / this.maxKbps);
            this.usagePercent = usage;
            this.samples[slot] = kbps;
            this.sampleIndex++;
            if (usage > -1.0) {
                percent = usage;
            }
        }

        if (this.qualityStreak >= 0 && this.quality2 != newQuality) {
            this.quality2 = newQuality;
            hasChanged = true;
        }

        WeakReference<BandwidthListener> ref = listener;
        BandwidthListener obj = ref == null ? null : ref.get();
        if (obj != null) {
            // The percentage is truncated to an int, so 61.1 becomes 61; it stays 0 when no sample
            // was added.
            obj.onBandwidthChanged(this, Double.valueOf(percent).intValue(), hasChanged);
        }

        // Saved after the listener call so the next update compares against this grade for streak
        // counting.
        this.quality = newQuality;
    }
}
