/*
 * Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit is not served by the
 * registry): an image to scan, taken from a camera frame (its luminance plane) or a bitmap, with
 * the rotation that makes it upright.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class InputImage {
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final byte[] luminance;

    private InputImage(int width, int height, int rotationDegrees, byte[] luminance) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.luminance = luminance;
    }

    /** A YUV_420_888 camera frame: its Y plane is the luminance. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final Image.Plane plane = image.getPlanes()[0];
        final ByteBuffer buffer = plane.getBuffer().duplicate();
        final int rowStride = plane.getRowStride();
        final int pixelStride = plane.getPixelStride();
        final byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
        return new InputImage(width, height, rotationDegrees, luminance);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        final byte[] luminance = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            // The usual weights of red, green and blue in the brightness.
            luminance[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        return new InputImage(width, height, rotationDegrees, luminance);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getRotationDegrees() {
        return this.rotationDegrees;
    }

    /** The brightness of each pixel, row by row, as the scanner reads it. */
    public byte[] getLuminance() {
        return this.luminance;
    }
}
