/*
 * Decodes one SCTE-35 splice_info_section from a buffer into Metadata holding at most one command.
 * decode first makes sure the time adjuster matches the buffer's subsample offset. It then reads
 * the header fields that are not byte-aligned with a BitReader, and reads the command body with a
 * ByteReader over the same array. Both readers and the adjuster are fields reused across calls, so
 * one instance must not decode two buffers at the same time.
 */
package mpegts.scte35;

import buffers.InputBuffer;

import decoding.BufferMetadataDecoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import metadata.Metadata;
import metadata.MetadataEntry;

import models.ScheduledSplice;

import parsing.BitReader;
import parsing.ByteReader;
import parsing.PtsAdjuster;

import shared.SpliceComponent;

import support.ScheduleComponent;

public final class SpliceInfoParser extends BufferMetadataDecoder {
    public final ByteReader byteReader = new ByteReader();
    public final BitReader bitReader = new BitReader();
    public PtsAdjuster timeReference;

    @Override
    public final Metadata decode(InputBuffer inputBuffer, ByteBuffer byteBuffer) {
        // A new adjuster is needed whenever the buffer's subsample offset no longer matches the current one.
        PtsAdjuster currentReference = this.timeReference;
        boolean referenceMatches = false;
        if (currentReference != null) {
            long offsetUs;
            synchronized (currentReference) {
                offsetUs = currentReference.offsetUs;
            }
            referenceMatches = inputBuffer.subsampleOffsetUs == offsetUs;
        }
        if (!referenceMatches) {
            this.timeReference = new PtsAdjuster(inputBuffer.timeUs);
            // The new adjuster is primed with the sample time minus the subsample offset; for
            // example, timeUs 5000000 with offset 1000000 passes 4000000.
            this.timeReference.adjustSample(inputBuffer.timeUs - inputBuffer.subsampleOffsetUs);
        }
        int limit = byteBuffer.limit();
        // array() works only for a buffer backed by an accessible array, and the buffer's limit is
        // used as the data length.
        byte[] data = byteBuffer.array();
        ByteReader byteReader = this.byteReader;
        byteReader.reset(limit, data);
        this.bitReader.reset(limit, data);
        // Skips table_id through encryption_algorithm: 8+1+1+2+12+8+1+6 = 39 bits.
        this.bitReader.skipBits(39);
        long ptsAdjustmentHigh = ((long) this.bitReader.readBits(1)) << 32;
        BitReader bitReader = this.bitReader;
        // pts_adjustment is 33 bits wide, so its top bit is read alone and shifted up by 32. For
        // example, a high bit of 1 and a low word of 16 give 4294967312.
        long ptsAdjustment = ptsAdjustmentHigh | ((long) bitReader.readBits(32));
        // Skips cw_index (8 bits) and tier (12 bits); the 12 bits read next are
        // splice_command_length.
        bitReader.skipBits(20);
        int sectionLength = bitReader.readBits(12);
        int commandType = this.bitReader.readBits(8);
        SpliceCommand spliceCommand = null;
        // The header read so far is 39+33+20+12+8 = 112 bits, so the byte reader jumps 14 bytes to
        // the start of the command body.
        byteReader.skipBytes(14);
        // Handled types are 0 null, 255 private, 4 schedule, 5 insert and 6 time signal; any other
        // type leaves spliceCommand null.
        if (commandType == 0) {
            spliceCommand = new SpliceNullCommand();
        } else if (commandType == 255) {
            long identifier = byteReader.readUnsignedInt();
            // The private payload is the command length minus the 4-byte identifier, and it is
            // read to move past it.
            int length = sectionLength - 4;
            byte[] remainder = new byte[length];
            byteReader.readBytes(remainder, 0, length);
            spliceCommand = new TimeSignalCommand(identifier, 0, ptsAdjustment);
        } else if (commandType != 4) {
            if (commandType == 5) {
                PtsAdjuster ptsTimestampAdjuster = this.timeReference;
                byteReader.readUnsignedInt();
                // The top bit of the byte after the 32-bit event id is the cancel indicator. A
                // cancelled event has no further fields, so ptsUs stays unset and the component
                // list stays empty.
                boolean isCancelled = (byteReader.readUnsignedByte() & 128) != 0;
                List<SpliceComponent> components = Collections.EMPTY_LIST;
                // -9223372036854775807L marks an unset time.
                long ptsUs = -9223372036854775807L;
                if (!isCancelled) {
                    int flags = byteReader.readUnsignedByte();
                    // The masks 64, 32 and 16 pick the program-splice, duration and
                    // splice-immediate flags out of the same byte.
                    boolean programSpliceFlag = (flags & 64) != 0;
                    boolean durationFlag = (flags & 32) != 0;
                    boolean spliceImmediate = (flags & 16) != 0;
                    if (programSpliceFlag && !spliceImmediate) {
                        ptsUs = TimeSignalCommand.readSpliceTime(ptsAdjustment, byteReader);
                    }
                    if (!programSpliceFlag) {
                        // In component mode there is a count byte, then for each component a tag
                        // byte and, unless the splice is immediate, a splice time; each
                        // component's time is also passed through the adjuster.
                        int size = byteReader.readUnsignedByte();
                        components = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            byteReader.readUnsignedByte();
                            long componentPtsUs = !spliceImmediate ? TimeSignalCommand.readSpliceTime(ptsAdjustment, byteReader) : -9223372036854775807L;
                            ptsTimestampAdjuster.adjustPts(componentPtsUs);
                            components.add(new SpliceComponent(18));
                        }
                    }
                    // The break duration is 40 bits, read as one byte plus one 32-bit word and
                    // skipped.
                    if (durationFlag) {
                        byteReader.readUnsignedByte();
                        byteReader.readUnsignedInt();
                    }
                    // The event ends with unique_program_id, avail_num and avails_expected, which
                    // take 2 + 1 + 1 bytes.
                    byteReader.readUnsignedShort();
                    byteReader.readUnsignedByte();
                    byteReader.readUnsignedByte();
                }
                // The command keeps both the stream time and the adjusted playback position
                // derived from it.
                spliceCommand = new SpliceInsertCommand(components, ptsUs, ptsTimestampAdjuster.adjustPts(ptsUs));
            } else if (commandType == 6) {
                PtsAdjuster ptsTimestampAdjuster = this.timeReference;
                long spliceTime = TimeSignalCommand.readSpliceTime(ptsAdjustment, byteReader);
                spliceCommand = new TimeSignalCommand(spliceTime, 1, ptsTimestampAdjuster.adjustPts(spliceTime));
            }
        } else {
            int spliceCount = byteReader.readUnsignedByte();
            ArrayList<ScheduledSplice> scheduledSpliceEvents = new ArrayList<>(spliceCount);
            for (int eventIndex = 0; eventIndex < spliceCount; eventIndex++) {
                byteReader.readUnsignedInt();
                boolean eventCancelled = (byteReader.readUnsignedByte() & 128) != 0;
                ArrayList<ScheduleComponent> eventComponents = new ArrayList<>();
                if (!eventCancelled) {
                    int eventFlags = byteReader.readUnsignedByte();
                    boolean programSpliceFlag = (eventFlags & 64) != 0;
                    boolean durationFlag = (eventFlags & 32) != 0;
                    // In a schedule, a program-level splice carries a 32-bit time instead of a
                    // splice_time structure, so four bytes are skipped.
                    if (programSpliceFlag) {
                        byteReader.readUnsignedInt();
                    }
                    if (!programSpliceFlag) {
                        int componentCount = byteReader.readUnsignedByte();
                        eventComponents = new ArrayList<>(componentCount);
                        for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {
                            byteReader.readUnsignedByte();
                            byteReader.readUnsignedInt();
                            eventComponents.add(new ScheduleComponent(18));
                        }
                    }
                    if (durationFlag) {
                        byteReader.readUnsignedByte();
                        byteReader.readUnsignedInt();
                    }
                    byteReader.readUnsignedShort();
                    byteReader.readUnsignedByte();
                    byteReader.readUnsignedByte();
                }
                scheduledSpliceEvents.add(new ScheduledSplice(eventComponents));
            }
            spliceCommand = new SpliceScheduleCommand(scheduledSpliceEvents);
        }
        // Unknown types yield Metadata with no entries rather than null.
        if (spliceCommand == null) {
            return new Metadata(new MetadataEntry[0]);
        }
        return new Metadata(new MetadataEntry[]{spliceCommand});
    }
}
