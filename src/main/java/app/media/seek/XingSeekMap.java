/*
 * Maps between byte positions and playback time for a stream using a 100-entry table of contents
 * whose values lie on a 0 to 256 scale of the data size. getTimeUs turns a byte position into
 * microseconds by finding the table segment that holds the scaled position and interpolating
 * inside it, and getSeekPoints runs the same mapping backwards. Without a table the map is not
 * seekable: every position maps to time 0 and every seek lands at dataStart plus minDataSize.
 */
package app.media.seek;

import app.media.extractor.SeekPoint;
import app.media.extractor.SeekPoints;
import app.media.util.Assertions;
import app.media.util.ConnectionConstants;

public final class XingSeekMap implements SeekMap {
    public final long dataStart;
    public final int minDataSize;
    public final long durationUs;
    public final int frameSize;
    public final long dataSize;
    public final long[] tableOfContents;
    public final long dataEnd;

    public XingSeekMap(long dataStart, int minDataSize, long durationUs, int frameSize, long dataSize, long[] tableOfContents) {
        this.dataStart = dataStart;
        this.minDataSize = minDataSize;
        this.durationUs = durationUs;
        this.frameSize = frameSize;
        this.dataSize = dataSize;
        this.tableOfContents = tableOfContents;
        // A dataSize of -1 marks an unknown size, and dataEnd then stays -1 as well.
        this.dataEnd = dataSize != -1L ? (dataStart + dataSize) : -1L;
    }

    @Override
    public final long getTimeUs(long position) {
        long j_distance = position - this.dataStart;
        if (!isSeekable() || j_distance <= this.minDataSize) {
            return 0;
        }
        long[] toc = this.tableOfContents;
        Assertions.checkNotNull(toc);
        // Scales the offset onto the 0 to 256 range of the table, so with dataSize 1000 an offset
        // of 500 gives 128.0.
        double result = (j_distance * 256.0d) / this.dataSize;
        int ti = ConnectionConstants.binarySearchFloor(toc, (long) result, true);
        long s0 = ((ti * this.durationUs) / 100);
        long lowerValue = toc[ti];
        long s1 = ((this.durationUs * (ti + 1)) / 100);
        // The last segment has no next entry, so its upper bound is the end of the scale, 256.
        long upperValue = ti == 99 ? 256L : toc[ti + 1];
        // Interpolates linearly inside the segment: with durationUs 10,000,000, ti 50, toc[50]
        // 120, toc[51] 130 and result 125, s0 is 5,000,000, s1 is 5,100,000 and the time is
        // 5,050,000; equal bounds give s0.
        return Math.round((lowerValue == upperValue ? 0.0d : (result - lowerValue) / (upperValue - lowerValue)) * (s1 - s0)) + s0;
    }

    @Override
    public final long getDataEnd() {
        return this.dataEnd;
    }

    @Override
    public final boolean isSeekable() {
        return this.tableOfContents != null;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        double scaledPosition;
        boolean isSeekable = isSeekable();
        SeekPoint seekPoint;
        if (!isSeekable) {
            seekPoint = new SeekPoint(0L, this.dataStart + this.minDataSize);
            return new SeekPoints(seekPoint, seekPoint);
        }
        long clamped = ConnectionConstants.constrainValue(timeUs, 0L, this.durationUs);
        // Turns the clamped time into a percentage, so the integer part picks the table entry and
        // the fraction interpolates toward the next one.
        double percent = (clamped * 100.0d) / this.durationUs;
        if (percent <= 0.0d) {
            scaledPosition = 0.0d;
        } else if (percent >= 100.0d) {
            scaledPosition = 256.0d;
        } else {
            int index = (int) percent;
            long[] toc = this.tableOfContents;
            Assertions.checkNotNull(toc);
            double lower = toc[index];
            double upper = index == 99 ? 256.0d : toc[index + 1];
            // For example, percent 50.5 with toc[50] 120 and toc[51] 130 gives 125.0 on the 256
            // scale.
            scaledPosition = ((upper - lower) * (percent - index)) + lower;
        }
        double fraction = scaledPosition / 256.0d;
        long size = this.dataSize;
        // Keeps the byte offset between minDataSize and the last byte of the data, so a seek never
        // lands inside the leading region or past the end.
        long clamped2 = ConnectionConstants.constrainValue(Math.round(fraction * size), this.minDataSize, size - 1);
        seekPoint = new SeekPoint(clamped, this.dataStart + clamped2);
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final int getFrameSize() {
        return this.frameSize;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
