/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode (ML Kit is not served by
 * the registry): one code found in an image, its text, its kind (a URL or plain text) and where
 * it lies in the upright image.
 */
package com.google.mlkit.vision.barcode.common;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    /** A URL held by a code. */
    public static class UrlBookmark {
        private final String title;
        private final String url;

        public UrlBookmark(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }
    }

    private final int format;
    private final String rawValue;
    private final Rect boundingBox;
    private final Point[] cornerPoints;

    public Barcode(int format, String rawValue, Rect boundingBox, Point[] cornerPoints) {
        this.format = format;
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints;
    }

    public int getFormat() {
        return this.format;
    }

    public String getRawValue() {
        return this.rawValue;
    }

    public String getDisplayValue() {
        return this.rawValue;
    }

    public Rect getBoundingBox() {
        return this.boundingBox;
    }

    public Point[] getCornerPoints() {
        return this.cornerPoints;
    }

    /** TYPE_URL for a web address, TYPE_TEXT for any other text. */
    public int getValueType() {
        if (this.rawValue == null)
            return TYPE_UNKNOWN;
        final String lower = this.rawValue.toLowerCase(java.util.Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://") ? TYPE_URL : TYPE_TEXT;
    }

    public UrlBookmark getUrl() {
        return getValueType() == TYPE_URL ? new UrlBookmark(null, this.rawValue) : null;
    }
}
