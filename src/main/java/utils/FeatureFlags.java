package utils;

import helpers.DeviceModel;

/**
 * Build and device switches. This build is the phone and tablet app: the modes for smart glasses
 * and TVs (voice commands, D-pad focus navigation, tap-to-talk, locked orientation, limited and TV
 * home screens) are off; the device model is detected at start (see DeviceModel).
 */
public final class FeatureFlags {
  public static final DeviceModel current = DeviceModel.CURRENT;
  public static final DeviceModel currentDevice = DeviceModel.CURRENT;
  public static final DeviceModel EPSON_BOIC400 = DeviceModel.EPSON_BOIC400;

  public static final boolean VIDEO_SHARING_ENABLED = true;

  public static final boolean voiceCommandsEnabled = false;
  public static final boolean VOICE_COMMANDS_ENABLED = voiceCommandsEnabled;
  public static final boolean tapToTalk = false;

  public static final boolean focusNavigationEnabled = false;
  public static final boolean FOCUS_NAVIGATION = focusNavigationEnabled;
  public static final boolean FOCUS_HIGHLIGHT_ENABLED = focusNavigationEnabled;
  public static final boolean ACCESSIBLE_FOCUS = focusNavigationEnabled;
  public static final boolean nativeFocusSupportEnabled = focusNavigationEnabled;
  public static final boolean buttonFocusListenerEnabled = focusNavigationEnabled;

  public static final boolean accessibilityEnabled = false;
  public static final boolean FEATURE_ACCESSIBILITY = accessibilityEnabled;
  public static final boolean ACCESSIBILITY_LABELS = accessibilityEnabled;
  public static final boolean buttonHintsEnabled = false;
  public static final boolean labelTransformEnabled = false;
  public static final boolean tooltipsEnabled = false;

  public static final boolean lockOrientation = false;
  public static final boolean portraitLocked = false;
  public static final boolean drawerDisabled = false;
  public static final boolean limitedMode = false;
  public static final boolean tvMode = false;
  public static final boolean THIRD_GROUP_ENABLED = false;
  public static final boolean highVideoBitrate = false;

  public static final boolean restartGuard = false;
  public static final boolean overrideGuard = false;

  private FeatureFlags() {
  }
}
