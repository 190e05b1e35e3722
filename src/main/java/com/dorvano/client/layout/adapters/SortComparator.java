/*
 * Orders chat sessions, channel members, channels, files, byte arrays, languages and integers
 * through a single switch in compare, with the key and direction fixed per kind.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Language;

import java.io.File;
import java.util.Comparator;


/**
 * One comparator for many element types; kind picks the type and the key. Both arguments must be
 * of the type that kind expects, or the cast throws ClassCastException. Any kind not listed,
 * including negative ones, counts every pair as equal.
 */
public final class SortComparator implements Comparator {
    /**
     * Fixed at construction, so one instance always applies the same ordering.
     */
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ChatSession chatSession = (ChatSession) obj;
                ChatSession chatSession2 = (ChatSession) obj2;
                // Compares the second date to the first, so a later date sorts first; if either
                // date is null the pair compares as equal.
                return (chatSession.getDate() == null || chatSession2.getDate() == null) ? 0 : chatSession2.getDate().compareTo(chatSession.getDate());
            case 1:
                ChannelMember channelMember = (ChannelMember) obj;
                ChannelMember channelMember2 = (ChannelMember) obj2;
                // Kinds 1 and 2 both order ascending by name, and names must be non-null.
                return channelMember.getName().compareTo(channelMember2.getName());
            case 2:
                ChannelMember channelMember3 = (ChannelMember) obj;
                ChannelMember channelMember4 = (ChannelMember) obj2;
                return channelMember3.getName().compareTo(channelMember4.getName());
            case 3:
                ChatChannel chatChannel = (ChatChannel) obj;
                ChatChannel chatChannel2 = (ChatChannel) obj2;
                String firstName = chatChannel.getName();
                // A null name counts as the empty string, so it sorts before any non-empty name.
                if (firstName == null) {
                    firstName = "";
                }
                String secondName = chatChannel2.getName();
                return firstName.compareTo(secondName != null ? secondName : "");
            case 4:
                ChatChannel chatChannel3 = (ChatChannel) obj;
                ChatChannel chatChannel4 = (ChatChannel) obj2;
                String leftName = chatChannel3.getName();
                if (leftName == null) {
                    leftName = "";
                }
                String rightName = chatChannel4.getName();
                return leftName.compareTo(rightName != null ? rightName : "");
            case 5:
                // Same newest-first order as kind 0, but a null date throws NullPointerException.
                return ((ChatSession) obj2).getDate().compareTo(((ChatSession) obj).getDate());
            case 14:
                // Most recently modified files come first.
                return Long.compare(((File) obj2).lastModified(), ((File) obj).lastModified());
            case 16:
                byte[] firstBytes = (byte[]) obj;
                byte[] secondBytes = (byte[]) obj2;
                // Equal-length arrays are compared as signed bytes, and the first difference
                // decides, e.g. {1,5} against {1,3} gives 2.
                if (firstBytes.length == secondBytes.length) {
                    for (int index = 0; index < firstBytes.length; index++) {
                        byte firstByte = firstBytes[index];
                        byte secondByte = secondBytes[index];
                        if (firstByte != secondByte) {
                            return firstByte - secondByte;
                        }
                    }
                    return 0;
                }
                // Shorter arrays sort first whatever their contents, e.g. {9} against {0,0} gives
                // -1.
                return firstBytes.length - secondBytes.length;
            case 18:
                return ((Language) obj).name.compareTo(((Language) obj2).name);
            case 19:
                // File names in descending order.
                return ((File) obj2).getName().compareTo(((File) obj).getName());
            case 22:
                Integer num = (Integer) obj;
                Integer num2 = (Integer) obj2;
                // -1 sorts before every other value.
                if (num.intValue() == -1) {
                    return num2.intValue() == -1 ? 0 : -1;
                }
                // Other values compare by subtraction, e.g. 3 against 7 gives -4, while 4 against
                // -1 gives 1.
                return num2.intValue() == -1 ? 1 : num.intValue() - num2.intValue();
            default:
                // The other kinds of the minified original compared types of outside libraries
                // that the app does not ship.
                return 0;
        }
    }
}
