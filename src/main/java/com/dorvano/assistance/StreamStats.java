package com.dorvano.assistance;

/**
 * What the bandwidth estimator keeps between stats reports: the round-trip time (-1 until
 * known), the receive rate in kbit/s and the byte count it was measured from.
 */
public final class StreamStats {
    public int rtt = -1;
    public double receiveKbps;
    public double lastBytesReceived;
}
