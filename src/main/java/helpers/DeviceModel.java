package helpers;

import android.os.Build;

import java.util.Locale;

/**
 * Smart-glasses models that the app adapts to (display density, orientation, torch). CURRENT is
 * the model this app runs on, or null on any other device.
 */
public enum DeviceModel {
  ALMER_ARC("arc"),
  ALMER_ARC_V1("arc v1"),
  ALMER_ARC_V2("arc v2"),
  EPSON_BOIC400("bo-ic400"),
  VUZIX_BLADE2("blade 2");

  public static final DeviceModel CURRENT = detect(Build.MANUFACTURER, Build.MODEL);

  // Lower-case text that the device's Build.MODEL contains.
  private final String modelName;

  DeviceModel(String modelName) {
    this.modelName = modelName;
  }

  /**
   * The most specific model whose name the manufacturer and model strings contain.
   */
  static DeviceModel detect(String manufacturer, String model) {
    String name = ((manufacturer == null ? "" : manufacturer) + " " + (model == null ? "" : model)).toLowerCase(Locale.US);
    DeviceModel found = null;
    for (DeviceModel candidate : values()) {
      if (name.contains(candidate.modelName)
          && (found == null || candidate.modelName.length() > found.modelName.length())) {
        found = candidate;
      }
    }
    if ((found == ALMER_ARC || found == ALMER_ARC_V1 || found == ALMER_ARC_V2) && !name.contains("almer")) {
      return null;
    }
    return found;
  }
}
