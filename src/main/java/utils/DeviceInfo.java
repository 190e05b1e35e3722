package utils;

import android.os.Build;

import com.dorvano.utilities.Device;

import helpers.DeviceModel;

import org.json.JSONArray;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the app reports about the device it runs on. The wearable flags are set on smart glasses
 * only (see DeviceModel).
 */
public final class DeviceInfo {
  /**
   * The model name sent to the server.
   */
  public static final String model = Device.MODEL;
  /**
   * Identifies this app instance in call and shape identifiers.
   */
  public static final String identifier = Device.UNIQUE_ID;
  public static final String tagPrefix = Device.UNIQUE_ID;
  public static final int apiLevel = Build.VERSION.SDK_INT;

  public static final DeviceModel MODEL = DeviceModel.CURRENT;
  public static final DeviceModel EPSON_BOIC400 = DeviceModel.EPSON_BOIC400;

  public static final boolean IS_WEARABLE = MODEL != null;
  // Features that glasses offer: AR drawings, screen and file sharing; the demo mode none of them.
  public static final boolean WEARABLE_AR = IS_WEARABLE;
  public static final boolean WEARABLE_DEMO = false;
  public static final boolean WEARABLE_FILE_SHARING = IS_WEARABLE;
  public static final boolean WEARABLE_SCREEN_SHARING = IS_WEARABLE;

  /**
   * Hardware addresses of the network interfaces, as "aa:bb:cc:dd:ee:ff".
   */
  public static final JSONArray macAddresses = readMacAddresses();

  private DeviceInfo() {
  }

  private static JSONArray readMacAddresses() {
    JSONArray addresses = new JSONArray();
    try {
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] address = networkInterface.getHardwareAddress();
        if (address == null || address.length == 0) {
          continue;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : address) {
          if (builder.length() > 0) {
            builder.append(':');
          }
          builder.append(String.format("%02x", b));
        }
        addresses.put(builder.toString());
      }
    } catch (Exception exception) {
      // No network interfaces readable: the list stays empty.
    }
    return addresses;
  }
}
