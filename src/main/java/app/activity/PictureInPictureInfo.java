package app.activity;

/**
 * Whether the activity has entered or left picture-in-picture.
 */
public final class PictureInPictureInfo {
    public final boolean inPictureInPicture;

    public PictureInPictureInfo(boolean inPictureInPicture) {
        this.inPictureInPicture = inPictureInPicture;
    }
}
