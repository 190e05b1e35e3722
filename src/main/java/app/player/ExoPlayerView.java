package app.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The video player's view: it knows whether it shows in picture-in-picture and whether playback
 * is paused.
 */
public class ExoPlayerView extends FrameLayout {
    public boolean paused;
    private boolean inPictureInPicture;

    public ExoPlayerView(Context context) {
        super(context);
    }

    public boolean isInPictureInPicture() {
        return inPictureInPicture;
    }

    public void setIsInPictureInPicture(boolean inPictureInPicture) {
        this.inPictureInPicture = inPictureInPicture;
    }

    public void setPausedModifier(boolean paused) {
        this.paused = paused;
    }
}
