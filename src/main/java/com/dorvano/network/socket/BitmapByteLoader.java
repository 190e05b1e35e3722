/*
 * Supplies an image loader that decodes the held byte array into a Bitmap on demand; each call to
 * h() decodes the whole array again, and both switch branches decode it the same way.
 */
package com.dorvano.network.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jackfelle.jfkit.data.Image;

public final class BitmapByteLoader implements Image.ImageLoader
{
    public final int kind;

    @NonNull
    public final byte[] bytes;

    public BitmapByteLoader(int kind, @NonNull byte[] bytes)
    {
        this.kind = kind;
        this.bytes = bytes;
    }

    @Nullable
    @Override
    public final Bitmap h()
    {
        switch(kind) {
            case 0:
                // BitmapFactory returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            default:
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        }
    }
}
