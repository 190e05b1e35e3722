/*
 * Supplies one Parcelable.Creator implementation for many data types, choosing the type by an
 * integer kind fixed when the creator is built. Each type's CREATOR field holds an instance with
 * its own kind, as WorkflowExecution uses kind 10, and both createFromParcel and newArray switch
 * on that kind. The two switches must map every kind to the same class, so objects read from a
 * parcel fit the arrays made for them. Kinds 0 to 23 are handled; any other kind makes both
 * methods throw IllegalArgumentException.
 */
package com.dorvano.data;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements the raw Creator type, so one class can be assigned to the CREATOR field of each typed
 * Parcelable with only an unchecked conversion.
 */
public final class ParcelCreatorFactory implements android.os.Parcelable.Creator {
    
    /* Public                                                                 */
    public final int kind;
    
    /* Constructor                                                            */
    public ParcelCreatorFactory(final int kind) {
        this.kind = kind;
    }
    
    @NonNull @Override
    public Object createFromParcel(@NonNull final Parcel parcel) {
        return switch (this.kind) {
            // Most kinds call the type's Parcel constructor, which must read fields in exactly the
            // order that type's writeToParcel wrote them.
            case 0 -> new SessionInfo(parcel);
            case 1 -> new BandwidthAnswer(parcel);
            case 2 -> new PcScreenBandwidth(parcel);
            case 3 -> new VideoEnabledBandwidth(parcel);
            case 4 -> new ChatChannel(parcel);
            case 5 -> new ChannelMember(parcel);
            case 6 -> new ChatRoomCustomerUpdate(parcel);
            case 7 -> new ChatRoomMessage(parcel);
            case 8 -> new StringPair(parcel);
            case 9 -> new Workflow(parcel);
            case 10 -> new WorkflowExecution(parcel);
            case 11 -> new ChatMessage2(parcel);
            // Company and Expert read themselves, in the order they write.
            case 12 -> Company.CREATOR.createFromParcel(parcel);
            case 13 -> new Customer(parcel);
            case 14 -> new ChatRoomInfo(parcel);
            case 15 -> Expert.CREATOR.createFromParcel(parcel);
            case 16 -> new ChatMessage(parcel);
            case 17 -> new IceServer(parcel);
            case 18 -> new LanguageTag(parcel);
            case 19 -> new Peer(parcel);
            case 20 -> new QueuedCustomer(parcel);
            case 21 -> new StringPair2(parcel);
            case 22 -> new Language(parcel);
            case 23 -> new TranslationSettings(parcel);
            // Kinds 24 to 28 were the material date picker's own parcel types, which that library
            // creates itself; no type of this app uses them.
            default -> throw new IllegalArgumentException("Unknown parcel kind: " + this.kind);
        };
    }
    
    @NonNull @Override
    public Object[] newArray(final int size) {
        return switch (this.kind) {
            // Parcel calls this when it reads typed arrays, so the element class must match
            // createFromParcel case for case; for example, kind 10 gives WorkflowExecution[size].
            case 0 -> new SessionInfo[size];
            case 1 -> new BandwidthAnswer[size];
            case 2 -> new PcScreenBandwidth[size];
            case 3 -> new VideoEnabledBandwidth[size];
            case 4 -> new ChatChannel[size];
            case 5 -> new ChannelMember[size];
            case 6 -> new ChatRoomCustomerUpdate[size];
            case 7 -> new ChatRoomMessage[size];
            case 8 -> new StringPair[size];
            case 9 -> new Workflow[size];
            case 10 -> new WorkflowExecution[size];
            case 11 -> new ChatMessage2[size];
            case 12 -> new Company[size];
            case 13 -> new Customer[size];
            case 14 -> new ChatRoomInfo[size];
            case 15 -> new Expert[size];
            case 16 -> new ChatMessage[size];
            case 17 -> new IceServer[size];
            case 18 -> new LanguageTag[size];
            case 19 -> new Peer[size];
            case 20 -> new QueuedCustomer[size];
            case 21 -> new StringPair2[size];
            case 22 -> new Language[size];
            case 23 -> new TranslationSettings[size];
            default -> throw new IllegalArgumentException("Unknown parcel kind: " + this.kind);
        };
    }
}
