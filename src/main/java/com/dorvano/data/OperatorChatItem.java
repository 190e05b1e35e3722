/*
 * Holds one chat operator's profile as Jackson reads and writes it as JSON, ignoring unknown
 * properties. The image arrives as base64 text, which may carry a data-URI style header, and
 * setData turns it into PNG bytes. getImage decodes those bytes into a Bitmap on demand and keeps
 * only a weak reference to it, so memory pressure can drop the bitmap and the next call decodes it
 * again.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.jackfelle.jfkit.data.Strings;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("operator")
public class OperatorChatItem {
    @JsonGetter("id")
    public String getOperatorID() {
        return mOperatorId;
    }

    @JsonSetter("id")
    public void setOperatorID(final String OperatorId) {
        mOperatorId = OperatorId;
    }

    /**
     * Jackson writes this byte array back out as plain base64 text, without the header that
     * setData strips.
     */
    @JsonGetter("image")
    public byte[] getData() {
        return mData;
    }

    @JsonSetter("image")
    public void setData(final String Data) {
        if (!Strings.isNullOrEmptyString(Data)) {
            // The regex removes everything up to the last comma before any line break, so
            // "data:image/png;base64,AAAA" becomes "AAAA"; base64 text with no comma passes
            // through unchanged.
            final byte[] bytes = Base64.decode(Data.replaceFirst("^.*,", ""), Base64.DEFAULT);

            if (bytes != null) {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                if (bitmap != null) {
                    final ByteArrayOutputStream OutputStream = new ByteArrayOutputStream();

                    // Re-encoding means mData always holds PNG whatever the source format was; if
                    // the bytes are not a decodable image, mData and the cache keep their previous
                    // values.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, OutputStream);
                    mData = OutputStream.toByteArray();
                    // Drops the cached bitmap so that getImage decodes the new bytes instead of
                    // returning the old picture.
                    _image = null;
                }
            }
        }
    }

    public Bitmap getImage() {
        Bitmap Image = (_image != null) ? _image.get() : null;

        if (Image == null) {
            if (mData != null) {
                Image = BitmapFactory.decodeByteArray(mData, 0, mData.length);

                if (Image != null) {
                    _image = new WeakReference<Bitmap>(Image);
                }
            }
        }
        return Image;
    }

    @JsonGetter("last_name")
    public String getLastName() {
        return mLastName;
    }

    @JsonSetter("last_name")
    public void setLastName(final String Data) {
        mLastName = Data;
    }

    @JsonGetter("first_name")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonSetter("first_name")
    public void setFirstName(final String Data) {
        mFirstName = Data;
    }

    @JsonGetter("initials")
    public String getInitials() {
        return mInitials;
    }

    @JsonSetter("initials")
    public void setInitials(final String Data) {
        mInitials = Data;
    }

    private byte[] mData;
    private String mOperatorId;
    private WeakReference<Bitmap> _image;
    private String mLastName;
    private String mFirstName;
    private String mInitials;
}
