package sounds;

import com.dorvano.client.R;

/**
 * Sounds that notifications play.
 */
public final class SoundResources {
    public static final int incomingCallSound = R.raw.incoming_call;

    private SoundResources() {
    }
}
