// Stands in for a class that the code names under a short library name: l0_2 is the update a
// media player's playback thread sends to its application side: c operations acknowledged, d
// whether the position jumped, e why, f the new playback info.
package androidx.recyclerview.widget;

public final class l0_2 {
    public int c;
    public boolean d;
    public int e;
    public Object f;

    public l0_2(Object playbackInfo) {
        this.f = playbackInfo;
    }
}
