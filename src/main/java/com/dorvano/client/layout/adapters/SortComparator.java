package com.dorvano.client.layout.adapters;

import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Language;
import com.facebook.react.uimanager.v1_2;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import li.q1_2;

/**
 * One comparator for many element types; kind picks the type and the key. Both arguments must be
 * of the type that kind expects, or the cast throws ClassCastException. Any kind not listed,
 * including negative ones, uses the sc.f_2 order at the end.
 */
public final class SortComparator implements Comparator {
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
                // Newest date first. If either date is null, the pair counts as equal.
                return (chatSession.getDate() == null || chatSession2.getDate() == null) ? 0 : chatSession2.getDate().compareTo(chatSession.getDate());
            case 1:
                ChannelMember channelMember = (ChannelMember) obj;
                ChannelMember channelMember2 = (ChannelMember) obj2;
                // Ascending by name; kinds 1 and 2 give the same order.
                return channelMember.getName().compareTo(channelMember2.getName());
            case 2:
                ChannelMember channelMember3 = (ChannelMember) obj;
                ChannelMember channelMember4 = (ChannelMember) obj2;
                return channelMember3.getName().compareTo(channelMember4.getName());
            case 3:
                ChatChannel chatChannel = (ChatChannel) obj;
                ChatChannel chatChannel2 = (ChatChannel) obj2;
                // A null name compares as the empty string, so unnamed channels sort before named
                // ones. Kinds 3 and 4 give the same order.
                String firstName = chatChannel.getName();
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
                // Newest date first, like kind 0, but with no null check on either date.
                return ((ChatSession) obj2).getDate().compareTo(((ChatSession) obj).getDate());
            case 6:
                return ((v1_2) obj).b - ((v1_2) obj2).b;
            case 7:
                d6.e_2 leftEntry = (d6.e_2) obj;
                d6.e_2 rightEntry = (d6.e_2) obj2;
                return Integer.compare(leftEntry.a.b, rightEntry.a.b);
            case 8:
                d6.d_2 leftRecord = (d6.d_2) obj;
                d6.d_2 rightRecord = (d6.d_2) obj2;
                return Long.compare(leftRecord.b, rightRecord.b);
            case 9:
                f4.b_2 leftItem = (f4.b_2) obj;
                f4.b_2 rightItem = (f4.b_2) obj2;
                int compare = Integer.compare(leftItem.c, rightItem.c);
                // Ascending by c; equal c falls back to b.
                return compare == 0 ? leftItem.b.compareTo(rightItem.b) : compare;
            case 10:
                return ((g0.c_2) obj).a.compareTo(((g0.c_2) obj2).a);
            case 11:
                h6.b0_2 leftValue = (h6.b0_2) obj;
                h6.b0_2 rightValue = (h6.b0_2) obj2;
                // Descending by b, then ascending by c, then ascending by d.
                int result = Integer.compare(rightValue.b, leftValue.b);
                if (result == 0) {
                    result = leftValue.c.compareTo(rightValue.c);
                    if (result == 0) {
                        return leftValue.d.compareTo(rightValue.d);
                    }
                }
                return result;
            case 12:
                h6.b0_2 firstValue = (h6.b0_2) obj;
                h6.b0_2 secondValue = (h6.b0_2) obj2;
                // Every key is reversed here: descending by a, then by c, then by d.
                int order = Integer.compare(secondValue.a, firstValue.a);
                if (order == 0) {
                    order = secondValue.c.compareTo(firstValue.c);
                    if (order == 0) {
                        return secondValue.d.compareTo(firstValue.d);
                    }
                }
                return order;
            case 13:
                i4.d_2 leftPart = (i4.d_2) obj;
                i4.d_2 rightPart = (i4.d_2) obj2;
                return leftPart.a.compareTo(rightPart.a);
            case 14:
                // Most recently modified file first.
                return Long.compare(((File) obj2).lastModified(), ((File) obj).lastModified());
            case 15:
                return ((li.f0_2) (q1_2) obj).a.compareTo(((li.f0_2) (q1_2) obj2).a);
            case 16:
                byte[] firstBytes = (byte[]) obj;
                byte[] secondBytes = (byte[]) obj2;
                // Shorter arrays sort first whatever their content, so {9} comes before {0, 0}.
                // Arrays of equal length compare byte by byte as signed values, so (byte) 0x80
                // (-128) sorts before 0x7F (127).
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
                return firstBytes.length - secondBytes.length;
            case 17:
                ml.e_2 leftCandidate = (ml.e_2) obj;
                ml.e_2 rightCandidate = (ml.e_2) obj2;
                boolean leftFlagged = leftCandidate.G;
                // Same flags compare by F; otherwise the G flag, then the H flag, sorts first.
                if ((leftFlagged && rightCandidate.G) || (leftCandidate.H && rightCandidate.H)) {
                    // Larger F sorts first: a left F of 3 against a right F of 5 gives signum(5 -
                    // 3) = 1, so the right one comes first.
                    return Integer.signum(rightCandidate.F - leftCandidate.F);
                }
                if (leftFlagged) {
                    return -1;
                }
                if (rightCandidate.G) {
                    return 1;
                }
                if (leftCandidate.H) {
                    return -1;
                }
                return rightCandidate.H ? 1 : 0;
            case 18:
                return ((Language) obj).name.compareTo(((Language) obj2).name);
            case 19:
                // Reverse name order: "b.log" sorts before "a.log".
                return ((File) obj2).getName().compareTo(((File) obj).getName());
            case 20:
                File file = (File) obj;
                File file2 = (File) obj2;
                int prefixLength = oi.a_2.f;
                // Only the first oi.a_2.f characters are compared. Each name must be at least that
                // long, or substring throws StringIndexOutOfBoundsException.
                return file.getName().substring(0, prefixLength).compareTo(file2.getName().substring(0, prefixLength));
            case 21:
                r3.o_2 leftOrder = (r3.o_2) obj;
                // Descending by j.
                return ((r3.o_2) obj2).j - leftOrder.j;
            case 22:
                Integer num = (Integer) obj;
                Integer num2 = (Integer) obj2;
                // -1 sorts before every other value.
                if (num.intValue() == -1) {
                    return num2.intValue() == -1 ? 0 : -1;
                }
                // The remaining values ascend, so [3, -1, 1] sorts to [-1, 1, 3].
                return num2.intValue() == -1 ? 1 : num.intValue() - num2.intValue();
            case 23:
                List list = (List) obj;
                List list2 = (List) obj2;
                // Lists compare by f of their first element, so each list must be non-empty.
                return Integer.compare(((s4.f_2) list.get(0)).f, ((s4.f_2) list2.get(0)).f);
            case 24:
                List list3 = (List) obj;
                List list4 = (List) obj2;
                // Keys in order: the kind-27 maximum of each list, then list size, then the
                // kind-28 maximum compared with kind 28. Collections.max throws
                // NoSuchElementException on an empty list.
                return rh.a0_2.f(s4.n_2.c((s4.n_2) Collections.max(list3, new SortComparator(27)), (s4.n_2) Collections.max(list4, new SortComparator(27)))).a(list3.size(), list4.size()).b((s4.n_2) Collections.max(list3, new SortComparator(28)), (s4.n_2) Collections.max(list4, new SortComparator(28)), new SortComparator(28)).e();
            case 25:
                // Each list must be non-empty and its elements mutually Comparable. Only the two
                // maxima are compared.
                s4.e_2 leftMax = (s4.e_2) Collections.max((List) obj);
                s4.e_2 rightMax = (s4.e_2) Collections.max((List) obj2);
                return leftMax.c(rightMax);
            case 26:
                List list5 = (List) obj;
                List list6 = (List) obj2;
                return ((s4.k_2) list5.get(0)).c((s4.k_2) list6.get(0));
            case 27:
                return s4.n_2.c((s4.n_2) obj, (s4.n_2) obj2);
            case 28:
                s4.n_2 track = (s4.n_2) obj;
                s4.n_2 otherTrack = (s4.n_2) obj2;
                boolean primary = track.e;
                int rank = track.j;
                // The key order depends on e and h of the left track only; the right track's flags
                // are not read.
                rh.b1_2 ordering = (primary && track.h) ? s4.o_2.l : s4.o_2.l.a();
                // Compares k first, then j, both under the same ordering.
                return rh.c0.a.b(track.k, otherTrack.k, ordering).b(rank, otherTrack.j, ordering).e();
            default:
                sc.f_2 leftFrame = (sc.f_2) obj;
                sc.f_2 rightFrame = (sc.f_2) obj2;
                // Non-null frames ascend by d. A null sorts before any frame, and two nulls are
                // equal.
                if (leftFrame != null || rightFrame != null) {
                    if (leftFrame != null) {
                        if (rightFrame != null) {
                            long difference = leftFrame.d - rightFrame.d;
                            if (difference == 0) {
                                return 0;
                            }
                            if (difference < 0) {
                                return -1;
                            }
                        }
                        return 1;
                    }
                    return -1;
                }
                return 0;
        }
    }
}
