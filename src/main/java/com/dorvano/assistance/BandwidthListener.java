/*
 * Callback receiving the usage percentage and whether the reported connection grade changed.
 */
package com.dorvano.assistance;

public interface BandwidthListener {
  void onBandwidthChanged(BandwidthEstimator bandwidthEstimator, int percent, boolean hasChanged);
}
