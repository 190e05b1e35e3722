/*
 * Passes all seven constructor arguments unchanged to b4.j and adds nothing else.
 */
package app.player;

public final class PlaybackRenderer extends b4.j {
    public PlaybackRenderer(t4.l_2 playbackResources, int width, int height, int codec, int headerOffset, boolean flipHorizontal, int coordinateSpaceId) {
        super(playbackResources, width, height, codec, headerOffset, flipHorizontal, coordinateSpaceId);
    }
}
