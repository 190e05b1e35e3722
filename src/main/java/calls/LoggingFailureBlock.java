package calls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An incoming call from a customer.
 */
public final class LoggingFailureBlock extends ChatChannelBlock {
    public static final Parcelable.Creator<LoggingFailureBlock> CREATOR = new Parcelable.Creator<LoggingFailureBlock>() {
        @Override
        public LoggingFailureBlock createFromParcel(Parcel parcel) {
            return new LoggingFailureBlock(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public LoggingFailureBlock[] newArray(int size) {
            return new LoggingFailureBlock[size];
        }
    };

    public final String callId;
    public final String firstName;
    public final String lastName;
    public final String displayName;

    public LoggingFailureBlock(String callId, String firstName, String lastName, String displayName) {
        this.callId = callId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(callId);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(displayName);
    }
}
