/*
 * Turns WebRTC stats reports into a 0–100 bandwidth cursor value and a GOOD/BAD/CRITICAL state for
 * a weakly held delegate. updateBandWidthIndicator feeds the "ssrc" reports to a StatsResult and
 * classifies the derived receive bandwidth and send RTT with computeQuality. It then moves a
 * three-sample moving average, scaled against a full-scale value chosen from the video quality
 * level. The delegate gets every computed value, flagged urgent only when the state differs from
 * the last one flagged. resetBandwidthIndicator reseeds the window and the running statistics.
 */
package com.dorvano.client.dependencies.webrtc.util;

import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.BandwidthParameters;
import com.dorvano.roots.AppObject;

import java.lang.ref.WeakReference;

import org.webrtc.StatsReport;

public class BandwidthIndicator extends AppObject {
    public interface Delegate {
        public void onBandwidthUpdateValue(BandwidthIndicator indicator, int value, boolean urgent);
    }

    private WeakReference<Delegate> _delegate;

    public Delegate getDelegate() {
        return (_delegate == null) ? null : _delegate.get();
    }

    public void setDelegate(Delegate delegate) {
        _delegate = (delegate == null) ? null : new WeakReference<Delegate>(delegate);
    }

    /**
     * The previous computed state, used to detect transitions between GOOD and not GOOD.
     */
    private AssistanceProtocolHandler.BandwidthState oldlevel = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD;
    private int lastChange = 0;
    private int allTimeStatsCounter;
    private double allTimeStatsSum;
    private final double BW_DEFAULT_CURSOR_POS = 75.0;
    private double avg;
    /**
     * Levels 0 and 1 have their own scale and cursor defaults; any other value uses the third set.
     */
    private int currentVideoQuality = BandwidthParameters.BW_PARAMETERS_MEDIUM_BW;
    private int counter = 1; // used for FIFO list
    private double cursorPos = BW_DEFAULT_CURSOR_POS;
    /**
     * Fields initialise in declaration order, so currentVideoQuality is already set when this runs
     * once at construction.
     */
    private double fullScale = getBandwidthIndicatorFullScale();
    public AssistanceProtocolHandler.BandwidthState lastSent = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD;
    private double sum = 0;
    private double[] values = new double[3]; // used for FIFO list
    private StatsResult statsResult; // This contains video stats obtained from RTC's callbacks
    /**
     * The reset seeds the window from fullScale times the initial cursor of 75 percent; it does
     * not touch statsResult, so the later assignment is fine.
     */
    public BandwidthIndicator() {
        super();
        resetBandwidthIndicator(null);
        statsResult = new StatsResult();
    }
    public double getAvg() {
        return avg;
    }
    /**
     * The mean includes the seed value counted by resetBandwidthIndicator.
     */
    public double getStatsAvg(){
        double result;
        if (allTimeStatsCounter == 0){
            result = 0;
        } else {
            result = allTimeStatsSum / allTimeStatsCounter;
        }
        return result;
    }
    /**
     * Full scale in the same units as recvAvailableBandwidth: 150 for level 0, 600 for level 1,
     * otherwise 1500.
     */
    private double getBandwidthIndicatorFullScale() {
        double result = 0.0;
        switch (currentVideoQuality){
            case 0 : {
                result = 150.0;
                break;
            }
            case 1 : {
                result = 600.0;
                break;
            }
            default : {
                result = 1500.0;
                break;
            }
        }

        return result;
    }
    private double getBandwidthIndicatorDefaultCursorPos() {
        double result = 0.0;
        switch (currentVideoQuality){
            case 0 : {
                result = 75.0;
                break;
            }
            case 1 : {
                result = 35.0;
                break;
            }
            default : {
                result = 2.5;
                break;
            }
        }

        return result;
    }
    /**
     * Only whether error is null matters. With an error, everything drops to 0 and the state is
     * CRITICAL. Otherwise the seed is the old cursor's share of full scale; for example, fullScale
     * 600 and cursorPos 35 seed each slot with 210, making sum 630.
     */
    public void resetBandwidthIndicator(String error) {
        double initValue;
        if (error == null) {
            // initial value is taken from the cursor position before it is reset
            initValue = (fullScale * cursorPos / 100);
            cursorPos = getBandwidthIndicatorDefaultCursorPos();
            lastSent= AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD;
        } else {
            cursorPos = 0.0;
            initValue = 0.0;
            lastSent = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL;
        }
        counter = 1;
        for (int i = 0; i < values.length; i++) {
            values[i] = initValue;
        }

        sum = values.length * initValue;

        allTimeStatsCounter = 1;
        allTimeStatsSum = initValue;
    }
    /**
     * Negative input returns 0 and leaves the window and totals unchanged. The new sample replaces
     * the oldest slot. For example, [100,100,100] with sum 300 plus 400 gives sum 600 and avg 200;
     * at fullScale 600 the cursor is 33.3. At level 0 the cursor is not recomputed.
     */
    private double updateBandwidthIndicator(double currAvailBw) {
        if (currAvailBw < 0.0) {
            //bad value
            return 0;
        }
        allTimeStatsCounter++;
        allTimeStatsSum += currAvailBw;

        sum += currAvailBw - values[(counter - 1) % (values.length)];
        avg = sum / values.length;
        if (currentVideoQuality > 0) {
            cursorPos = Math.min(100, 100 * avg / (fullScale));
        }
        // put current value in FIFO
        values[(counter - 1) % (values.length)] = currAvailBw;
        counter++;
        return cursorPos > -1.0 ? cursorPos : 100.0;
    }
    /**
     * Thresholds apply only above level 0. For example, bandwidth 200 gives BAD, which stays BAD
     * at an RTT of 600 and becomes CRITICAL above an RTT of 1000. Bandwidth below 150 is CRITICAL
     * and an RTT of 600 does not lower it. Zero or negative bandwidth is ignored.
     */
    private AssistanceProtocolHandler.BandwidthState computeQuality(double recvAvailableBandwidth, int sentRtt) {
        AssistanceProtocolHandler.BandwidthState result = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD;

        if (currentVideoQuality > 0) {
            if (recvAvailableBandwidth > 0.0 && recvAvailableBandwidth < 300.0) {
                result = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_BAD;
            }
            if (recvAvailableBandwidth > 0.0 && recvAvailableBandwidth < 150.0) {
                result = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL;
            }
            if (sentRtt > 500 && result != AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL) {
                result = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_BAD;
            }
            if (sentRtt > 1000) {
                result = AssistanceProtocolHandler.BandwidthState.BANDWIDTH_CRITICAL;
            }
        }

        return result;
    }
    public void updateBandWidthIndicator(StatsReport[] reports) {
        // collect video stats from the ssrc reports
        for (StatsReport report : reports) {
            if (report.type.equals("ssrc")) {
                statsResult.updateVideoInfo(report);
            }
        }

        // Zero means no new bytes since the previous receive report, so nothing is sent.
        if (statsResult.recvAvailableBandwidth == 0.0) return;
        AssistanceProtocolHandler.BandwidthState state = computeQuality(statsResult.recvAvailableBandwidth, statsResult.sentRtt);
        boolean update = false;
        // lastChange restarts at each crossing between GOOD and not GOOD and counts consecutive
        // updates otherwise.
        if (oldlevel == AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD && state != AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD) {
            lastChange = 0;
        } else if (oldlevel != AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD && state == AssistanceProtocolHandler.BandwidthState.BANDWIDTH_GOOD) {
            lastChange = 0;
        } else {
            lastChange++;
        }
        double result = 0.0;
        // A drop in the byte counter gives negative bandwidth; the cursor then reports 0.
        if (statsResult.recvAvailableBandwidth > -1.0) {
            result = updateBandwidthIndicator(statsResult.recvAvailableBandwidth);
        }
        // Urgent only on a state change relative to the last urgent state, so repeated BAD
        // readings are not re-flagged.
        if (lastChange >= 0 && lastSent != state) {
            lastSent= state;
            update = true;
        }
        int val;

        // Truncates toward zero, so 33.9 becomes 33.
        val = new Double(result).intValue();
        Delegate delegate = getDelegate();
        if (delegate != null) { delegate.onBandwidthUpdateValue(this, val, update); }
        // Stored last so the next call compares against this call's state.
        oldlevel = state;
    }
}
