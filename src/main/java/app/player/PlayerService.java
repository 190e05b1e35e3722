/*
 * Declares an abstract Android Service subclass with no members of its own.
 */
package app.player;

import android.app.Service;

public abstract class PlayerService extends Service {}
