/*
 * Base for parsed SCTE-35 commands, printed with the concrete class's simple name.
 */
package mpegts.scte35;

import metadata.MetadataEntry;

public abstract class SpliceCommand implements MetadataEntry {
    @Override
    public String toString() {
        return "SCTE-35 splice command: type=" + getClass().getSimpleName();
    }
}
