/*
 * Runs on the UI thread for AudioFocusHandler. Mode 0 passes 0.8 times the view's audioVolume to
 * the player; any other mode passes audioVolume unchanged.
 */
package app.player;

public final class VolumeDuckTask implements Runnable {
    public final int i;
    public final AudioFocusHandler owner;

    public VolumeDuckTask(AudioFocusHandler owner, int _i) {
        this.i = _i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        VideoPlayerView target = (VideoPlayerView) owner.target;
        switch (this.i) {
            case 0:
                // With audioVolume 0.5, v0 receives 0.4.
                target.player.v0(0.8f * target.audioVolume);
                return;
            default:
                target.player.v0(1.0f * target.audioVolume);
                return;
        }
    }
}
