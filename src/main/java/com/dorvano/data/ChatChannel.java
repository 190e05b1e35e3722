/*
 * Chat channel model keyed by a string identifier. It also holds an optional description, name,
 * operator set, public flag, unread count, member set, and direct and calls flags. Equality and
 * hashing use only the identifier, while deeplyEquals also compares the public flag, unread count,
 * description, name and operators. The Parcel constructor and writeToParcel move description,
 * identifier, name, operators, public flag and unread count in matching order. copy first tries
 * clone and otherwise rebuilds through CREATOR, and static helpers split a list into its public or
 * private channels.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.data.DeepEquality;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChatChannel extends AppObject implements Copying, DeepEquality ,Parcelable {

    public String getDescription() {return _description;}
    public void setDescription(String description) {_description = description;}

    public String getIdentifier() {return _identifier;}
    public void setIdentifier(String identifier) {_identifier = identifier;}

    public String getName() {return _name;}
    public void setName(String name) {_name = name;}

    public Set<ChatChannelOperator> getOperators() {return _operators;}
    public void setOperators(Set<ChatChannelOperator> operators) {_operators = operators;}

    public boolean isPublic() {return _public;}
    public void setPublic(boolean value) {_public = value;}

    public Set<ChannelMember> getMembers() {return _members;}
    public void setMembers(Set<ChannelMember> members) {_members = members;}

    public void setDirect(boolean direct) {_direct = direct;}

    public boolean isCallsEnabled() {return _callsEnabled;}
    public void setCallsEnabled(boolean callsEnabled) {_callsEnabled = callsEnabled;}

    /**
     * Gets the number of unread messages in this channel.
     * @return The number of unread messages in the channel.
     * @see #setUnreadMessagesCount(int)
     */
    public int getUnreadMessagesCount() {return _unreadMessagesCount;}

    /**
     * Sets the value of the attribute that indicates the number
     * of unread messages in this channel.
     * @param unreadMessagesCount The number of unread messages in the channel.
     */
    public void setUnreadMessagesCount(int unreadMessagesCount) {_unreadMessagesCount = unreadMessagesCount;}

    public ChatChannel()
    {
        // Defaults the identifier to an empty string, giving equals and hashCode a non-null value
        // to work with.
        this("");
    }

    public ChatChannel(String identifier) {
        super(false);
        _identifier = identifier;
    }

    public ChatChannel(Parcel in) {
        super(false);
        _description = Utilities.readOptionalStringFromParcel(in);
        // The identifier uses plain readString, with a null result turned into an empty string,
        // while description and name use the optional-string helper; the read order must match
        // writeToParcel.
        _identifier = Utilities.replaceIfNull(in.readString(), "");
        _name = Utilities.readOptionalStringFromParcel(in);
        _operators = Utilities.readOptionalTypedSetFromParcel(in, ChatChannelOperator.CREATOR);
        _public = Utilities.readBooleanFromParcel(in);
        _unreadMessagesCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Utilities.writeOptionalStringToParcel(parcel, getDescription());
        // Written with plain writeString to pair with the plain readString in the Parcel
        // constructor.
        parcel.writeString(getIdentifier());
        Utilities.writeOptionalStringToParcel(parcel, getName());
        Utilities.writeOptionalTypedSetToParcel(parcel, getOperators());
        Utilities.writeBooleanToParcel(parcel, isPublic());
        parcel.writeInt(getUnreadMessagesCount());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatChannel> CREATOR = new Creator<ChatChannel>() {
        @Override
        public ChatChannel createFromParcel(Parcel in) {
            return new ChatChannel(in);
        }

        @Override
        public ChatChannel[] newArray(int size) {
            return new ChatChannel[size];
        }
    };

    @Override
    public boolean equals(Object other)
    {
        if (other == null) {
            return false;
        } else if (other == this) {
            return true;
        } else if (!(other instanceof ChatChannel)) {
            return false;
        }
        // Channels are equal whenever their identifiers match, whatever their other fields; two
        // channels with identifier "c1" but names "A" and "B" are equal, and deeplyEquals is what
        // tells them apart.
        ChatChannel that = (ChatChannel) other;

        // Compare the FULL "unique identifier" for the object
        return this.getIdentifier().equals(that.getIdentifier());
    }
    //--------------------------------------------------------------------------
    // Public Override, Implementation Methods
    //--------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Hashes only the identifier, consistent with equals; a null identifier hashes the same as
        // the empty string.
        return Utilities.replaceIfNull(getIdentifier(), "").hashCode();
    }

    /**
     * Keeps the channels whose public flag is false; null input returns null.
     */
    public static List<ChatChannel> filterListByPrivate(List<ChatChannel> list) {
        return filterListByPublic(list, false);
    }

    public static List<ChatChannel> filterListByPublic(List<ChatChannel> list) {
        return filterListByPublic(list, true);
    }

    private static List<ChatChannel> filterListByPublic(List<ChatChannel> list, final boolean shouldBePublic) {
        if (list == null) return null;
        // Returns a new list in the input order and leaves the caller's list unchanged; an empty
        // list gives an empty list, and a null element would throw on isPublic.
        final List<ChatChannel> filteredList = new ArrayList<>(list.size());
        for (ChatChannel channel : list) {
            if (channel.isPublic() == shouldBePublic) {
                filteredList.add(channel);
            }
        }
        return filteredList;
    }


    /**
     * Returns a copy of the receiver.
     * @return the new instance.
     */
    @Override
    public ChatChannel copy()
    {
        ChatChannel copy;
        try
        {
            // Object.clone gives a shallow copy that shares the operator and member sets; if the
            // class does not support cloning, the fallback rebuilds the channel with
            // Utilities.copy and CREATOR.
            copy = (ChatChannel) clone();
        }
        catch (CloneNotSupportedException e)
        {
            copy = Utilities.copy(this, CREATOR);
        }
        return copy;
    }

    /**
     * Returns whether object passed as the parameter has deep equality with
     * the receiver. Deep equality indicates that (in addition to normal equality)
     * the attributes of the object passed as parameter and the receiver have
     * the same value.
     * @return a boolean value that indicates whether the two objects have deep-equality.
     */
    @Override
    public boolean deeplyEquals(Object other)
    {
        // Identifier equality is checked first, so channels with different identifiers are never
        // deeply equal. Then the public flag and unread count are compared, followed by
        // description, name and the operator set.
        if (!equals(other)) return false;
        ChatChannel that = Utilities.filterByType(other, ChatChannel.class);
        if (that == null) return false;
        else if ((this.isPublic() != that.isPublic()) || (this.getUnreadMessagesCount() != that.getUnreadMessagesCount())) return false;
        return Utilities.areObjectsEqual(this.getDescription(), that.getDescription()) &&
                Utilities.areObjectsEqual(this.getName(), that.getName()) &&
                Utilities.areObjectsEqual(this.getOperators(), that.getOperators());
    }

    private String _description;
    /**
     * The only field that equals and hashCode read.
     */
    private String _identifier;
    private String _name;
    private Set<ChatChannelOperator> _operators;
    private boolean _public;
    private int _unreadMessagesCount;
    private Set<ChannelMember> _members;
    private boolean _direct;
    private boolean _callsEnabled;

}
