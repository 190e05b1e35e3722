package app.bridge;

import java.util.ArrayList;
import java.util.List;

import playback.PlayerHandle;
import playback.WindowInfo;

/**
 * Player state kept on the application side while the playback thread works: the playback info
 * last applied and what is still pending from the playback thread.
 */
public final class SessionCore extends PlayerHandle {
    public int pendingOps;
    public int pendingSeekPos;
    public boolean pendingSeek;
    public PositionInfo playbackInfo;
    public int pendingWindowIndex;
    public long pendingPositionUs;
    public final List<TimelineHolder> windowHolders = new ArrayList<>();
    public final WindowInfo window = new WindowInfo();
    public int lastDiscontinuityReason = -1;
    public long lastDiscontinuityPositionUs = -9223372036854775807L;

    public SessionCore(PositionInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    public PositionInfo currentState() {
        return playbackInfo;
    }

    /**
     * Applies new playback info; a discontinuity also records its reason and position.
     */
    public void updatePosition(PositionInfo playbackInfo, int changeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int mediaItemIndex, boolean repeatCurrent) {
        this.playbackInfo = playbackInfo;
        if (positionDiscontinuity) {
            lastDiscontinuityReason = discontinuityReason;
            lastDiscontinuityPositionUs = discontinuityPositionUs;
        }
    }
}
