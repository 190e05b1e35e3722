package calls;

import android.os.Parcelable;

/**
 * A call that rings on this device: RingingNotifications puts it into the notification intents and
 * reads it back from them.
 */
public abstract class ChatChannelBlock implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
