package audio;

import support.Log2;

/**
 * Release work picked by kind; kind 3 closes the helper's resource.
 */
public final class ReleaseTask implements Runnable {
    public final ReleaseHelper helper;
    public final int kind;

    public ReleaseTask(ReleaseHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                try {
                    helper.resource.close();
                } catch (Exception e) {
                    Log2.error("AudioSource", "Failed to close the audio resource.", e);
                }
        }
    }
}
