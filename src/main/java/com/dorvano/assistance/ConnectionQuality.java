/*
 * Three connection grades, each with a percentage upper bound and a color name.
 */
package com.dorvano.assistance;

public enum ConnectionQuality {
  BAD(66, "orange"),
  CRITICAL(33, "red"),
  GOOD(100, "ok");

  private static final ConnectionQuality[] ORDERED = {
    CRITICAL, BAD, GOOD
  };

  public final String color;
  public final int threshold;

  private ConnectionQuality(int threshold, String color) {
    this.color = color;
    this.threshold = threshold;
  }

  /**
   * Scans ORDERED by rising threshold and returns the first bound at or above percent: 20 gives
   * CRITICAL, 50 BAD, 90 GOOD, and above 100 yields null.
   */
  public static ConnectionQuality fromPercent(int percent) {
    ConnectionQuality[] values = ORDERED;
    int len = values.length;

    for (int i = 0; i < len; ++i) {
      ConnectionQuality val = values[i];
      if (percent <= val.threshold) {
        return val;
      }
    }

    return null;
  }
}
