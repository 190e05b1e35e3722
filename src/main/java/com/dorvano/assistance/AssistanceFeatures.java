package com.dorvano.assistance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera features an assistance may use (torch, zoom, barcode scanning, freeze, augmented
 * reality), as one side allows them. A change from the other side turns some of them on or off;
 * the whole set goes back as {"torch":..,"zoom":..,"barcode":..,"freeze":..,"ar":..}.
 */
public final class AssistanceFeatures {
    public static final String TORCH = "torch";
    public static final String ZOOM = "zoom";
    public static final String BARCODE = "barcode";
    public static final String FREEZE = "freeze";
    public static final String AUGMENTED_REALITY = "ar";

    private boolean torchEnabled = true;
    private boolean zoomEnabled = true;
    private boolean barcodeEnabled = true;
    private boolean freezeEnabled = true;
    private boolean augmentedRealityEnabled = true;

    public synchronized boolean isTorchEnabled() {
        return torchEnabled;
    }

    public synchronized boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public synchronized boolean isBarcodeEnabled() {
        return barcodeEnabled;
    }

    public synchronized boolean isFreezeEnabled() {
        return freezeEnabled;
    }

    public synchronized boolean isAugmentedRealityEnabled() {
        return augmentedRealityEnabled;
    }

    /**
     * Takes the values the change has; the others stay.
     */
    public synchronized void apply(FeaturesChange change) {
        torchEnabled = change.get(TORCH, torchEnabled);
        zoomEnabled = change.get(ZOOM, zoomEnabled);
        barcodeEnabled = change.get(BARCODE, barcodeEnabled);
        freezeEnabled = change.get(FREEZE, freezeEnabled);
        augmentedRealityEnabled = change.get(AUGMENTED_REALITY, augmentedRealityEnabled);
    }

    public synchronized JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(TORCH, torchEnabled);
            json.put(ZOOM, zoomEnabled);
            json.put(BARCODE, barcodeEnabled);
            json.put(FREEZE, freezeEnabled);
            json.put(AUGMENTED_REALITY, augmentedRealityEnabled);
        } catch (JSONException ignored) {
            // Boolean values can't fail.
        }
        return json;
    }
}
