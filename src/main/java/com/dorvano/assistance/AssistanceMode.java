/*
 * Enumerates the assistance modes a session can be in, with NONE for none.
 */
package com.dorvano.assistance;

public enum AssistanceMode {
    NONE,
    AUGMENTED_REALITY,
    BARCODE_SCANNING,
    FREEZE,
    PHOTO_SHARING,
    SCREEN_SHARING
}
