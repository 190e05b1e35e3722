/*
 * Stand-in for react-native-video's com.brentvatne.react.VideoManagerModule (which no registry
 * serves as a Java library). A plain stand-in: there are no React player views here.
 */
package com.brentvatne.react;

import android.util.Log;

/** Runs JavaScript's player commands on a player view. */
public class VideoManagerModule {
    /** Looks up the player view of the tag for the command; none exists, so it is not run. */
    public static void h(VideoManagerModule module, int reactTag, Object command) {
        Log.w("VideoManagerModule", "No player view with tag " + reactTag);
    }
}
