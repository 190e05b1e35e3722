/*
 * Reads a DASH manifest, parsed by fb_2.b from the stored manifest and source URI, and collects
 * video track entries. Periods and their adaptation sets are walked in order. Only sets with type
 * 2 are examined, and the first such set that adds a track ends the search with that list. If
 * nothing is found, or any exception is caught and logged, the result is null.
 */
package app.player;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import xf.fb_2;
import xf.jf_2;

public final class ManifestTrackLoader implements Callable {
    public final long maxDuration;
    public final x3.f_2 manifest;
    public final Uri source;

    public ManifestTrackLoader(VideoPlayerView owner, x3.f_2 manifest, Uri source, long mDuration) {
        this.manifest = manifest;
        this.source = source;
        // mDuration is scaled by 1000 before comparison: 5 becomes 5000.
        this.maxDuration = mDuration * 1000L;
    }

    @Override
    public final Object call() {
        ArrayList tracks = new ArrayList<>();
        try {
            f4.c_2 dashManifest = fb_2.b(this.manifest, this.source);
            int periodCount = dashManifest.m.size();
            for (int period = 0; period < periodCount; period++) {
                f4.h_2 currentPeriod = dashManifest.b(period);
                for (int a = 0; a < currentPeriod.c.size(); a++) {
                    f4.a_2 adaptationSet = (f4.a_2) currentPeriod.c.get(a);
                    List representations = adaptationSet.c;
                    if (adaptationSet.b == 2) {
                        boolean added = false;
                        for (int i = 0; i < representations.size(); i++) {
                            f4.m_2 representation = (f4.m_2) representations.get(i);
                            r3.o_2 format = representation.a;
                            if (VideoPlayerView.isFormatSupported(format)) {
                                // Only supported representations are tested. With a limit of 5000
                                // and c values of 8000, then 4000, the first is added and the
                                // second stops the loop.
                                if (representation.c <= this.maxDuration) {
                                    break;
                                }
                                // i counts every representation in the set, including unsupported
                                // ones that were skipped.
                                tracks.add(VideoPlayerView.formatToTrack(format, i));
                                added = true;
                            }
                        }
                        if (added) {
                            return tracks;
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            jf_2.d("ReactExoplayerView", "error in getVideoTrackInfoFromManifest:" + e.getMessage());
            return null;
        }
    }
}
