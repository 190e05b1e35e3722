/*
 * Result of a splice_insert. It holds the stream time of a program-wide splice, its adjusted
 * playback position, and a read-only view of the per-component list passed in, so later changes to
 * that list show through the view.
 */
package mpegts.scte35;

import java.util.Collections;
import java.util.List;

public final class SpliceInsertCommand extends SpliceCommand {
    public final long playbackPositionUs;
    public final long splicePts;
    public final List spliceEvents;

    public SpliceInsertCommand(List list, long splicePts, long playbackPositionUs) {
        this.splicePts = splicePts;
        this.playbackPositionUs = playbackPositionUs;
        this.spliceEvents = Collections.unmodifiableList(list);
    }

    @Override
    public final String toString() {
        return "SCTE-35 SpliceInsertCommand { programSplicePts=" + this.splicePts + ", programSplicePlaybackPositionUs= " + this.playbackPositionUs + " }";
    }
}
