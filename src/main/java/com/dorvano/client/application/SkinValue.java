/*
 * Holds a single value that serves one of two roles: a ThumbnailTask whose colors it writes into
 * JSON, or image bytes that it decodes into a Bitmap.
 */
package com.dorvano.client.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jackfelle.jfkit.data.Image;

import json.AttributeWriter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a variety of skin component values.
 */

public final class SkinValue implements AttributeWriter, Image.ImageLoader {

    public final Cloneable value;

    /* Constructors */

    public SkinValue(Cloneable value) {
        this.value = value;
    }

    /* Interface Methods */

    @Override
    public void writeAttributes(JSONObject jsonObject) throws JSONException {
        // The value must be a ThumbnailTask, or a ClassCastException is thrown. JSONObject.put
        // removes the key for a null value, so unset colors are left out.
        ThumbnailTask task = (ThumbnailTask) this.value;

        jsonObject.put("backgroundColor", task.backgroundColor);
        jsonObject.put("boxBackgroundColor", task.boxBackgroundColor);
        jsonObject.put("buttonBackgroundColor", task.buttonBackgroundColor);
        jsonObject.put("buttonTextColor", task.buttonTextColor);
        jsonObject.put("statusBarBackgroundColor", task.statusBarBackgroundColor);
        jsonObject.put("textColor", task.textColor);
        jsonObject.put("titleTextColor", task.titleTextColor);
        jsonObject.put("topBarBackgroundColor", task.topBarBackgroundColor);
    }

    @Override
    public Bitmap h() {
        // The value must be a byte[]. BitmapFactory returns null when the bytes are not a
        // decodable image.
        byte[] imageData = (byte[]) this.value;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
}
