/*
 * Holds three offload flags and checks that they are consistent before turning them into an
 * OffloadSupport. When any flag is set, it also closes a list of ProcessorStage objects. The flags
 * are public and mutable, so toConfig checks whatever values they hold at the time it is called.
 */
package media.codec;

import imaging.ProcessorStage;

import java.util.ArrayList;
import java.util.Iterator;

import session.OffloadSupport;

import support.Log2;

public final class OffloadState {
    public boolean primaryFormatSupported;
    public boolean secondaryOffloadA;
    public boolean secondaryOffloadB;

    /**
     * Arguments are stored by position, whatever the parameter names say: the first goes to
     * primaryFormatSupported, the second to secondaryOffloadA and the third to secondaryOffloadB.
     */
    public OffloadState(boolean IsPlaceholderConfig, boolean primaryFormatSupported, boolean secondaryOffloadA) {
        this.primaryFormatSupported = IsPlaceholderConfig;
        this.secondaryOffloadA = primaryFormatSupported;
        this.secondaryOffloadB = secondaryOffloadA;
    }

    public OffloadSupport toConfig() {
        // A secondary flag without the primary one is rejected. For example, false, true, false
        // throws IllegalStateException, while true, false, false succeeds and so does all false.
        if (!this.primaryFormatSupported && (this.secondaryOffloadA || this.secondaryOffloadB)) {
            throw new IllegalStateException("Secondary offload attribute fields are true but primary isFormatSupported is false");
        } else {
            return new OffloadSupport(this);
        }
    }

    public void closeDeferrableSurfaces(ArrayList DeferrableSurfaces) {
        // With every flag false, or with a null list, nothing is closed and nothing is logged.
        // Otherwise each element must be a ProcessorStage; each is closed in list order and one
        // log line follows.
        if (this.primaryFormatSupported || this.secondaryOffloadA || this.secondaryOffloadB) {
            if (DeferrableSurfaces != null) {
                Iterator iterator = DeferrableSurfaces.iterator();

                while (iterator.hasNext()) {
                    ProcessorStage ProcessorStage = (ProcessorStage) iterator.next();
                    ProcessorStage.close();
                }

                Log2.debug("ForceCloseDeferrableSurface", "deferrableSurface closed");
            }

        }
    }

    /**
     * Leaves all three flags false, which toConfig accepts and which makes closeDeferrableSurfaces
     * do nothing.
     */
    public OffloadState() {
    }
}
