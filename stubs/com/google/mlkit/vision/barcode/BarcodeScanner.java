/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (ML Kit is not served by
 * the registry): finds the codes of an image. Its task is the app's own copy of Play services'
 * Task (app.tasks.Task), whose result is the list of Barcode found.
 */
package com.google.mlkit.vision.barcode;

import app.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface BarcodeScanner extends Closeable {
    Task process(InputImage image);

    @Override
    void close();
}
