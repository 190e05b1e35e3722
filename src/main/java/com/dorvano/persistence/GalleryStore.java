package com.dorvano.persistence;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.data.RemoteCommandPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of pictures held in a static field. Instances carry no state of their own.
 */
public final class GalleryStore implements Parcelable
{

    private static List<RemoteCommandPicture> mediaGallery = new ArrayList<>();

    //
    // Constructor
    //

    protected GalleryStore(Parcel in)
    {

    }

    //
    // Interface
    //

    public static void addImage(RemoteCommandPicture image)
    {

        // Null images are ignored.
        if(image == null) return;
        mediaGallery.add(image);
    }

    public static ArrayList<RemoteCommandPicture> getImages()
    {

        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<RemoteCommandPicture>(mediaGallery);
    }

    public static void clear()
    {

        mediaGallery.clear();
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(mediaGallery);
    }

    public static final Creator<GalleryStore> CREATOR = new Creator<GalleryStore>()
    {
        @Override
        public GalleryStore createFromParcel(Parcel in)
        {
            return new GalleryStore(in);
        }

        @Override
        public GalleryStore[] newArray(int size)
        {
            return new GalleryStore[size];
        }
    };

}
